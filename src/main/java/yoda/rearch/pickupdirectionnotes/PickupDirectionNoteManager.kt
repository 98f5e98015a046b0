/*
 * Keeps one shared list of pickup direction notes, stored as JSON in the default shared
 * preferences. getInstance creates the single manager, and its init loads the stored notes.
 * savePickupNote matches a new note against stored notes within a distance threshold, then adds,
 * updates or removes one, writes the list back and reloads it. searchPickupNotes reloads from
 * preferences and returns the first nearby note flagged alwaysPersist. Both operations do nothing
 * while the companion's enabled flag is false, its default, so setEnabled(true) must be called
 * first.
 */
package yoda.rearch.pickupdirectionnotes

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.google.android.m4b.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.utils.GeoUtils

import yoda.rearch.models.track.PickupDirectionDetails
import yoda.rearch.models.track.PickupDirectionLocation
import yoda.rearch.models.track.PickupNotesData
import yoda.rearch.models.track.PickupNotesResult

class PickupDirectionNoteManager private constructor(context: Context) {

    /**
     * Preference key holding the serialized notes; changing it leaves previously saved notes
     * unread.
     */
    private val prefsKey: String = "pickupnoteskey"
    private val defaultThreshold = 100
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Null only until loadPickupNotes finishes, because its finally block always substitutes an
     * empty list.
     */
    private var pickupNotes: PickupNotesData? = null

    companion object {

        /**
         * Companion state is shared by the whole process, so enabled and thresholdOverride apply
         * to every caller of this manager.
         */
        private var instance: PickupDirectionNoteManager? = null
        private var thresholdOverride: Int? = null
        private var enabled = false

        /**
         * The annotation and the block both lock the companion, so concurrent first calls create
         * only one manager; the context is used only on that first creation.
         */
        @Synchronized
        fun getInstance(context: Context): PickupDirectionNoteManager {
            synchronized(this) {
                val manager = instance ?: PickupDirectionNoteManager(context)
                instance = manager
                logMessage("getInstance() $instance")
                return manager
            }
        }

        fun setEnabled(enabled: Boolean) {
            PickupDirectionNoteManager.enabled = enabled
        }

        fun logMessage(message: String) {
            OLog.log("Pickup_Direction => => => $message")
        }

        fun setThreshold(threshold: Int) {
            thresholdOverride = threshold
        }
    }

    private fun emptyNotes() = PickupNotesData(ArrayList())

    /**
     * For example, after setThreshold(50) notes match within 50, otherwise within 100.
     */
    private fun getThreshold() = thresholdOverride ?: defaultThreshold

    /**
     * This runs after the property initializers above, so preferences is ready before
     * loadPickupNotes reads it.
     */
    init {
        loadPickupNotes()
        logMessage("PickupDirectionNoteManager init()")
    }

    private fun loadPickupNotes() {
        try {
            // A missing key yields an empty string, which Gson parses to null, and finally then
            // replaces that with an empty list.
            val savedPickupNoteJson = preferences.getString(prefsKey, "")
            logMessage("loadPickupNotes() savedPickupNoteJson => $savedPickupNoteJson")
            pickupNotes = Gson().fromJson(savedPickupNoteJson, PickupNotesData::class.java)
        } catch (e: JsonSyntaxException) {
            OLog.logException(e, "Pick Up Note Error")
        } finally {
            pickupNotes = pickupNotes ?: emptyNotes()
        }
    }

    private fun saveToPreference() {
        val udpatedPickupNoteJson = Gson().toJson(pickupNotes)
        // apply updates the in-memory preferences at once and writes to disk later, so the reload
        // in savePickupNote sees the new JSON.
        preferences.edit().putString(prefsKey, udpatedPickupNoteJson).apply()
        logMessage("saveToPreference() udpatedPickupNoteJson => $udpatedPickupNoteJson")
    }

    /**
     * Returns null when either coordinate is missing.
     */
    fun PickupDirectionDetails.detailsToLatLng(): LatLng? {
        val lat = pickupDirectionLocation.lat
        val lng = pickupDirectionLocation.lng
        return if (lat != null && lng != null) {
            LatLng(lat, lng)
        } else null
    }

    fun PickupDirectionLocation.toLatLng(): LatLng? {
        val lat = this.lat
        val lng = this.lng
        return if (lat != null && lng != null) {
            LatLng(lat, lng)
        } else null
    }

    /**
     * Returns true only when the stored list was changed and persisted.
     */
    fun savePickupNote(newPickupNoteDetails: PickupDirectionDetails): Boolean {
        if (!enabled) {
            logMessage("searchPickupNotes() Not Enabled from Backend")
            return false
        }
        logMessage(
            "savePickupNotes() PickupDirectionLocation => ${newPickupNoteDetails.pickupDirectionLocation}" +
                    " &&  pickupNote => ${newPickupNoteDetails.pickupNoteInfo}"
        )
        var alreadyExistsNote: PickupDirectionDetails? = null
        var success = false

        val alwaysPersist = newPickupNoteDetails.pickupNoteInfo.alwaysPersist

        // The loop never breaks, so when several stored notes lie within the threshold, the last
        // one in list order is chosen.
        pickupNotes?.pickupNoteDetails?.forEach {
            val distance = GeoUtils.distance(newPickupNoteDetails.detailsToLatLng(), it.detailsToLatLng())
            logMessage("savePickupNotes() distance => $distance")

            if (distance <= getThreshold()) {
                alreadyExistsNote = it
            }
        }

        // A note without alwaysPersist is never stored; it only deletes a nearby match. For
        // example, an existing note 40 away with threshold 100 is removed and true returned, while
        // no match leaves the list unchanged and returns false.
        if (!alwaysPersist) {
            if (alreadyExistsNote != null) {
                logMessage("searchPickupNotes() deleted already exists note")
                pickupNotes?.pickupNoteDetails?.remove(alreadyExistsNote)
                success = true
            }
            logMessage("searchPickupNotes() alwaysPersist is FALSE")
        } else if (alreadyExistsNote == null) {
            //add new note
            success = if (newPickupNoteDetails.pickupNoteInfo.isValidToAdd()) {
                // When isValidToAdd fails for a new location, nothing is added and false is
                // returned.
                pickupNotes?.pickupNoteDetails?.add(newPickupNoteDetails)
                true
            } else false
        } else {
            //update already existing
            if (newPickupNoteDetails.pickupNoteInfo.isValidToAdd()) {
                // Updating in place keeps the stored note's location; only the note text and audio
                // id are replaced.
                alreadyExistsNote!!.pickupNoteInfo?.pickupNote = newPickupNoteDetails.pickupNoteInfo.pickupNote
                alreadyExistsNote!!.pickupNoteInfo?.audioId = newPickupNoteDetails.pickupNoteInfo.audioId
            } else {
                // Invalid content for an existing location removes that note and still counts as
                // success.
                pickupNotes?.pickupNoteDetails?.remove(alreadyExistsNote)
            }
            success = true
        }

        if (success) {
            logMessage("savePickupNotes() Success")
            saveToPreference()
            // Reloading replaces the in-memory list with what was just serialized.
            loadPickupNotes()
        }
        return success
    }

    fun searchPickupNotes(location: PickupDirectionLocation): PickupNotesResult {
        if (!enabled) {
            logMessage("searchPickupNotes() Not Enabled from Backend")
            return PickupNotesResult(false, null)
        }
        logMessage("searchPickupNotes() PickupDirectionLocation => $location")
        // Reads preferences again before matching, so the result reflects the last persisted
        // state.
        loadPickupNotes()
        // Returns the first match in list order, unlike savePickupNote, which keeps the last
        // match.
        pickupNotes?.pickupNoteDetails?.forEach {
            val distance = GeoUtils.distance(location.toLatLng(), it.detailsToLatLng())
            logMessage("searchPickupNotes() distance => $distance")
            // Nearby notes without alwaysPersist are skipped, so only persisted notes are ever
            // returned.
            if (distance <= getThreshold() && it.pickupNoteInfo.alwaysPersist) {
                logMessage("searchPickupNotes() PickupNotesResult => Success ${it.pickupNoteInfo.pickupNote}")
                return PickupNotesResult(true, it.pickupNoteInfo)
            }
        }
        logMessage("searchPickupNotes() PickupNotesResult => Failure")
        return PickupNotesResult(false, null)
    }
}
