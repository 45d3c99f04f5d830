/*
 * Picks stamp locations relative to a user's position: it gathers a stamp's extra locations plus
 * its own coordinates, then either finds the nearest one that has an address or checks whether the
 * user is inside any location's radius. getNearestLocationWithAddress ranks a copied list from
 * getAllLocations by getDistanceToUserLocation, while isStampInRadius reads the stamp's fields
 * directly through isLocationInRadius. The object holds no state, so its methods can be called in
 * any order.
 */
package com.lannoren.appmakerstorenative.gadgets.stamp

import android.location.Location
import com.lannoren.appmakerstorenative.data.gadget_item.RealmStampItem
import com.lannoren.appmakerstorenative.data.realm.RealmStampLocation
import io.realm.RealmList

object StampUtils {
	fun getNearestLocationWithAddress(currentLocation: Location?, stamp: RealmStampItem?): RealmStampLocation? {
		val locations: List<RealmStampLocation>? = getAllLocations(stamp)
		if (locations != null && locations.isNotEmpty()) {
			// without a user location the first location that has an address is taken
			if (currentLocation == null) {
				return locations.firstOrNull { it.address != null && !it.address!!.isEmpty() }
			}

			// Only locations with a non-empty address are ranked; if none qualify, the loop below
			// never runs and null is returned.
			val locationsWithAddress: MutableList<RealmStampLocation> = ArrayList()
			for (location in locations) {
				if (location.address != null && !location.address!!.isEmpty()) {
					locationsWithAddress.add(location)
				}
			}

			var minDistanceEntry: RealmStampLocation? = null
			var minDistance: Float = Float.MAX_VALUE
			var iterator: MutableIterator<RealmStampLocation> = locationsWithAddress.iterator()

			// The first candidate seeds the minimum, and a later one replaces it only when
			// strictly closer, so ties keep the earlier entry: distances 120, 80, 80 pick the
			// second. A candidate without coordinates counts as Float.MAX_VALUE, so if no
			// candidate has coordinates the first one with an address is returned.
			if (iterator.hasNext()) {
				minDistanceEntry = iterator.next()
				minDistance = getDistanceToUserLocation(currentLocation, minDistanceEntry.latitude, minDistanceEntry.longitude)
						?:
						Float.MAX_VALUE

				while (iterator.hasNext()) {
					val nextLocation: RealmStampLocation = iterator.next()

					val distanceToLocation: Float = getDistanceToUserLocation(currentLocation, nextLocation.latitude, nextLocation.longitude)
							?:
							Float.MAX_VALUE

					if (minDistance > distanceToLocation) {
						minDistance = distanceToLocation
						minDistanceEntry = nextLocation
					}
				}
			}

			return minDistanceEntry
		}
		return null
	}

	/**
	 * Returns null only for a null item; otherwise the stamp's own coordinates, when both are set,
	 * are appended last with the stamp's radius, address and title.
	 */
	private fun getAllLocations(item: RealmStampItem?): MutableList<RealmStampLocation>? {
		var list: MutableList<RealmStampLocation>? = null
		if (item != null) {
			// A copy of the item's own list (or a fresh one), so adding the stamp's own coordinates
			// never changes the stored stamp.
			list = ArrayList(item.locations ?: emptyList<RealmStampLocation>())

			if (item.latitude != null && item.longitude != null) {
				list?.add(RealmStampLocation(item.radius, item.latitude, item.longitude,
						item.address, item.title))
			}
		}
		return list
	}

	private fun isLocationInRadius(userLocation: Location, latitude: Double, longitude: Double, radius: Int): Boolean {
		val results: FloatArray = FloatArray(1)
		Location.distanceBetween(userLocation.latitude, userLocation.longitude,
				latitude, longitude, results)
		// Location.distanceBetween gives metres, so radius is read as metres and a point exactly
		// on the edge counts as inside.
		return results[0] <= radius
	}

	/**
	 * Null when the user location or either coordinate is missing; the caller then uses
	 * Float.MAX_VALUE.
	 */
	private fun getDistanceToUserLocation(userLocation: Location?, latitude: Double?, longitude: Double?): Float? {
		if (userLocation != null && latitude != null && longitude != null) {
			val location: Location = Location("")
			location.latitude = latitude
			location.longitude = longitude
			return location.distanceTo(userLocation)
		}
		return null
	}

	fun isStampInRadius(stamp: RealmStampItem?, userLocation: Location?): Boolean {
		// The stamp's own coordinates are checked first, then each extra location until one
		// matches; a null stamp or user location, or no match, gives false.
		if (stamp != null && userLocation != null) {
			if (stamp.latitude != null && stamp.longitude != null) {
				if (isLocationInRadius(userLocation, stamp.latitude, stamp.longitude, stamp.radius)) {
					return true
				}
			}

			var isInRadius: Boolean = false
			val locations: RealmList<RealmStampLocation>? = stamp.locations
			if (locations != null) {
				for (location in locations) {
					isInRadius = isLocationInRadius(userLocation, location.latitude, location.longitude, location.radius)
					if (isInRadius) {
						break
					}
				}
			}
			return isInRadius
		}
		return false
	}
}
