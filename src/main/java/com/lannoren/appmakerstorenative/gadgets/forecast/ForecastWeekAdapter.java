/*
 * Binds forecast days to list rows showing the date, sun and moon times, a moon phase icon, one
 * inflated line per weather detail, and an optional tides block. Icons are looked up at run time
 * by joining ic_forecast_ with a model value, so a value with no matching drawable leaves the
 * image empty or at its layout default. Rows are recycled through a ViewHolder kept in the view
 * tag, so every getView clears the containers it refills. The static setTides takes any container
 * and context, so it can also be called from outside the adapter.
 */
package com.lannoren.appmakerstorenative.gadgets.forecast;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.gadgets.forecast.model.Day;
import com.lannoren.appmakerstorenative.gadgets.forecast.model.Details;
import com.lannoren.appmakerstorenative.gadgets.forecast.model.Tide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ForecastWeekAdapter extends BaseAdapter {

    public static final String H_PA = " hPa";
    private Context mContext;
    private List<Day> mData;
    private LayoutInflater mInflater;
    /**
     * False until setIsCelsius is called; it must be set before rows bind, because getView reads
     * it for every temperature.
     */
    private boolean mIsCelsius;

    public ForecastWeekAdapter(Context context, List<Day> data) {
        mContext = context;
        mData = data;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setIsCelsius(boolean isCelsius) {
        mIsCelsius = isCelsius;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its views are looked up once; a recycled row reuses the
        // holder kept in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_gadget_forecast_week_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Day day = (Day) getItem(position);
        // Setting all values in listView
        holder.tvDate.setText(day.getDayName() + ", " + day.getDate());
        // The sun icon is the same drawable for every day.
        holder.imageViewSun.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_forecast_1));
        //sunrise
        holder.tvSunrise.setText(mContext.getString(R.string.sunrise) + day.getSunrise().getSun().getRise());
        //sunset
        holder.tvSunset.setText(mContext.getString(R.string.sunset) + day.getSunrise().getSun().getSet());
        // The drawable name comes from the moon phase, so a phase of 5 looks up ic_forecast_5.
        // getIdentifier returns 0 when no such drawable exists.
        int resId = mContext.getResources().getIdentifier("ic_forecast_" + day.getMoonPhase(),
                "drawable", mContext.getPackageName());
        if (resId > 0) {
            holder.imageViewMoon.setImageDrawable(ContextCompat.getDrawable(mContext, resId));
        } else {
            // Cleared explicitly because a recycled row would otherwise keep the previous day's
            // moon icon.
            holder.imageViewMoon.setImageDrawable(null);
        }
        // A missing moonrise or moonset shows a single space in place of the labelled time.
        if (day.getSunrise().getMoon().getRise() == null) {
            holder.tvMoonrise.setText(" ");
        } else {
            holder.tvMoonrise.setText(mContext.getString(R.string.moonrise)
                    + day.getSunrise().getMoon().getRise());
        }
        if (day.getSunrise().getMoon().getSet() == null) {
            holder.tvMoonset.setText(" ");
        } else {
            holder.tvMoonset.setText(mContext.getString(R.string.moonset)
                    + day.getSunrise().getMoon().getSet());
        }
        // adding weather data
        holder.llList.removeAllViews();
        // The detail container was emptied just above because a recycled row still holds the
        // previous day's lines; each detail then gets a newly inflated line.
        for (Details details : day.getDetails()) {
            LinearLayout ll = (LinearLayout) View.inflate(mContext,
                    R.layout.fragment_gadget_forecast_list_item_weather, null);
            TextView tvTime = (TextView) ll.findViewById(R.id.text_view_time);
            ImageView imageView = (ImageView) ll.findViewById(R.id.image_view);
            TextView tvTemperature = (TextView) ll.findViewById(R.id.text_view_temperature);
            TextView tvPressure = (TextView) ll.findViewById(R.id.text_view_pressure);
            TextView tvWind = (TextView) ll.findViewById(R.id.text_view_wind);

            tvTime.setText(details.getTime());
            int res = mContext.getResources().getIdentifier("ic_forecast_" + details.getSymbol().getNumber(),
                    "drawable", mContext.getPackageName());

            // Without a matching symbol drawable, the newly inflated image keeps its layout
            // default.
            if (res != 0) {
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, res));
            }
            // The temperature string is parsed with Double.valueOf, which throws on non-numeric
            // text. It is then converted by ForecastMainFragment.getTemperature for the current
            // scale and rounded, so a converted 21.6 shows as 22°.
            tvTemperature.setText(String.valueOf(Math.round(
                    ForecastMainFragment.getTemperature(Double.valueOf(details.getTemperature()), mIsCelsius))) + "°");
            tvPressure.setText(details.getPressure() + H_PA);
            // Wind reads as direction, a space, speed, then the localised m/s unit.
            tvWind.setText(details.getWind().getDirection() + " " + details.getWind().getSpeedMps() +
                    mContext.getString(R.string.forecast_m_s));
            holder.llList.addView(ll);
        }
        List<Tide> tideList = day.getTides();
        setTides(holder.llTides, tideList, mContext);
        return convertView;
    }

    /**
     * Times are parsed with the default locale; a datetime in yyyy-MM-dd HH:mm form is shown as
     * only its HH:mm part.
     */
    public static void setTides(LinearLayout llTides, List<Tide> tideList, Context context) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // A null or empty list hides the block. Otherwise the block is cleared first, since it may
        // belong to a recycled row, and refilled with a title and one line per tide.
        if (tideList != null && tideList.size() > 0) {
            llTides.setVisibility(View.VISIBLE);
            llTides.removeAllViews();
            TextView tvTidesTitle = new TextView(context);
            tvTidesTitle.setText(context.getString(R.string.forecast_tides));
            tvTidesTitle.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            llTides.addView(tvTidesTitle);
            for (Tide tide : tideList) {
                LinearLayout ll = (LinearLayout) View.inflate(context,
                        R.layout.fragment_gadget_forecast_list_item_tide, null);
                try {
                    Date date = inputFormat.parse(tide.getDatetime());
                    ((TextView) ll.findViewById(R.id.text_view_time)).setText(outputFormat.format(date));
                } catch (ParseException e) {
                    // A datetime that fails to parse leaves the time view as inflated, and the
                    // rest of the line still fills in.
                    e.printStackTrace();
                }
                // The tide type picks the icon the same way the moon phase does; no match leaves
                // the layout default.
                int resId = context.getResources().getIdentifier("ic_forecast_" + tide.getType(),
                        "drawable", context.getPackageName());
                if (resId != 0) {
                    ((ImageView) ll.findViewById(R.id.image_view)).setImageDrawable(
                            ContextCompat.getDrawable(context, resId));
                }
                ((TextView) ll.findViewById(R.id.text_view_title)).setText(tide.getTitle());
                ((TextView) ll.findViewById(R.id.text_view_height)).setText(tide.getHeight()
                        + " " + context.getString(R.string.forecast_tides_meters));
                llTides.addView(ll);
            }
        } else {
            llTides.setVisibility(View.GONE);
        }
    }


    /**
     * Caches the row's child views so that recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView tvDate;
        ImageView imageViewSun;
        ImageView imageViewMoon;
        TextView tvSunrise;
        TextView tvSunset;
        TextView tvMoonrise;
        TextView tvMoonset;
        LinearLayout llList;
        LinearLayout llTides;

        public ViewHolder(View view) {
            tvDate = (TextView) view.findViewById(R.id.text_view_date);
            imageViewSun = (ImageView) view.findViewById(R.id.image_view_sun);
            imageViewMoon = (ImageView) view.findViewById(R.id.image_view_moon);
            tvSunrise = (TextView) view.findViewById(R.id.text_view_sunrise);
            tvSunset = (TextView) view.findViewById(R.id.text_view_sunset);
            tvMoonrise = (TextView) view.findViewById(R.id.text_view_moonrise);
            tvMoonset = (TextView) view.findViewById(R.id.text_view_moonset);
            llList = (LinearLayout) view.findViewById(R.id.liner_layout_list);
            llTides = (LinearLayout) view.findViewById(R.id.linearLayout_forecast_tides);
        }
    }
}
