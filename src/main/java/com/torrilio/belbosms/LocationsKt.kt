@file:JvmName("LocationsKt")

package com.torrilio.belbosms

import android.content.Context

// Gespeicherte Standorte: je Zeile ein Location.serialize(), in der Reihenfolge des Hinzufügens
private const val LOCATIONS = "locations"

fun loadLocations(context: Context): List<Location> =
    context.getSharedPreferences(LOCATIONS, Context.MODE_PRIVATE).getString(LOCATIONS, "")!!
        .split("\n")
        .mapNotNull { Location.parse(it) }

fun saveLocations(context: Context, locations: List<Location>) {
    context.getSharedPreferences(LOCATIONS, Context.MODE_PRIVATE).edit()
        .putString(LOCATIONS, locations.joinToString("\n") { it.serialize() })
        .commit()
}

/** The saved entry for the same account and store, whatever its mode and name. */
fun findLocation(context: Context, location: Location): Location? =
    loadLocations(context).firstOrNull { it.isSame(location) }

fun updateLocation(context: Context, location: Location) {
    saveLocations(context, loadLocations(context).map { if (it.isSame(location)) location else it })
}

fun removeLocation(context: Context, location: Location) {
    saveLocations(context, loadLocations(context).filterNot { it.isSame(location) })
}

/** The saved entry, else one made from account and store id (named by the store id). */
fun resolveLocation(context: Context, account: String, storeId: String): Location {
    val location = Location(account, "inactive", storeId, storeId)
    return findLocation(context, location) ?: location
}
