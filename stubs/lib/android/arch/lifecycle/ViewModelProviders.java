// Stand-in for android.arch.lifecycle.ViewModelProviders: each fragment or activity has its own
// store of models, cleared (onCleared) when that owner is destroyed.
package android.arch.lifecycle;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ViewModelProviders {
    private static final Map<LifecycleOwner, Map<String, ViewModel>> STORES = new WeakHashMap<>();

    public static ViewModelProvider of(Fragment fragment) {
        return of(fragment, null);
    }

    public static ViewModelProvider of(Fragment fragment, ViewModelProvider.Factory factory) {
        return provider(fragment, fragment.requireActivity().getApplication(), factory);
    }

    public static ViewModelProvider of(FragmentActivity activity) {
        return of(activity, null);
    }

    public static ViewModelProvider of(FragmentActivity activity, ViewModelProvider.Factory factory) {
        return provider(activity, activity.getApplication(), factory);
    }

    private static ViewModelProvider provider(final LifecycleOwner owner, final Application app,
                                              ViewModelProvider.Factory factory) {
        Map<String, ViewModel> store = STORES.get(owner);
        if (store == null) {
            final Map<String, ViewModel> models = new HashMap<>();
            store = models;
            STORES.put(owner, models);
            owner.getLifecycle().addObserver((GenericLifecycleObserver) (source, event) -> {
                // Models are cleared on every ON_DESTROY here, so none survives a configuration
                // change, while the library keeps an activity's models when it is recreated for
                // one.
                if (event != Lifecycle.Event.ON_DESTROY) return;
                STORES.remove(owner);
                for (ViewModel model : models.values()) model.onCleared();
                models.clear();
            });
        }
        if (factory == null) {
            factory = new ViewModelProvider.Factory() {
                @Override
                public <T extends ViewModel> T create(Class<T> modelClass) {
                    try {
                        if (AndroidViewModel.class.isAssignableFrom(modelClass)) {
                            return modelClass.getConstructor(Application.class).newInstance(app);
                        }
                        return modelClass.getConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                    }
                }
            };
        }
        return new ViewModelProvider(store, factory);
    }
}
