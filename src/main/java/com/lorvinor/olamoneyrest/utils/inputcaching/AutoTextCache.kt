/*
 * Keeps a per-key history of text typed into an AutoCompleteTextView, stored as a string set in
 * the private SharedPreferences file "autotext". The constructor loads the saved set for the key
 * into suggestions, shows it through a SuggestionAdapter, and records any tapped suggestion in
 * selectedInputText. commitInput takes the view's trimmed text and offers it to the adapter. It
 * writes the adapter's history back under the same key only when the adapter reports a change.
 */
package com.lorvinor.olamoneyrest.utils.inputcaching

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import com.lorvinor.olamoneyrest.ViewIds

class AutoTextCache(autoOperatorEditText: AutoCompleteTextView, context: Context, resource: Int, textViewResourceId: String) {

    private val prefsName = "autotext"
    private val maxSuggestions = 4
    private val suggestions = ArrayList<String>()
    private val inputView: AutoCompleteTextView = autoOperatorEditText
    private val context = context
    private val adapter: SuggestionAdapter
    private val key: String
    private val preferences: SharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    /**
     * This is lateinit, so reading it before a suggestion is tapped or commitInput runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var selectedInputText: String

    init {
        this.key = textViewResourceId
        // A string set has no order, so after a restart the suggestions come back in set iteration
        // order.
        val prevSuggestions: HashSet<String> = preferences.getStringSet(key, HashSet()) as HashSet<String>
        suggestions.clear()
        suggestions.addAll(prevSuggestions)
        adapter = SuggestionAdapter(context, resource, ViewIds.suggestionText, suggestions)
        autoOperatorEditText.setAdapter(adapter)
        autoOperatorEditText.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
            selectedInputText = (parent.getItemAtPosition(position) as String)
        }
        autoOperatorEditText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            adapter.notifyDataSetChanged()
        }
    }
    
    fun commitInput() {
        selectedInputText = inputView.text.toString().trim()

        if (adapter.addSearch(selectedInputText)) {
            val texts = adapter.getHistory()
            val textSet = texts.toSet()
            saveSuggestions(textSet, key)
        }
    }

    private fun saveSuggestions(textSet: Set<String>, key: String) {
        val editor = preferences.edit()
        editor.putStringSet(key, textSet)
        editor.apply()
        editor.commit()
    }
}
