package com.lorvinor.olamoneyrest.core.fragments;

import java.util.HashMap;

/**
 * Extra values passed with a row's action, marking the transaction list as the source.
 */
class SourceTagMap extends HashMap<String, String> {

	SourceTagMap() {
		put("source", "Txn_list");
	}

}
