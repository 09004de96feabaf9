/*
 * A saved store of an account, whose mode string "auto" means active and any other value inactive.
 * serialize joins the fields with slashes, and parse reverses that.
 */
package com.torrilio.belbosms

data class Location(val account: String, val mode: String, val name: String, val storeId: String) {
    val active: Boolean get() = (mode == "auto")

    fun serialize() = "$account/$mode/$name/$storeId"

    fun withActive(active: Boolean): Location {
        val newMode = if (active) "auto" else "inactive"
        return this.copy(mode = newMode)
    }

    /**
     * Identity ignores mode and name, so toggling a location's mode or renaming it still counts as
     * the same store.
     */
    fun isSame(other: Location) = (this.account == other.account && this.storeId == other.storeId)

    companion object {
        fun parse(value: String): Location? {
            val fields = value.split("/")
            if (fields.size < 4) return null
            // The name may contain slashes. For example, "acme/auto/North/East/17" gives the name
            // "North/East" and store id "17".
            return Location(fields[0], fields[1], fields.subList(2, fields.size - 1).joinToString("/"), fields.last())
        }
    }
}
