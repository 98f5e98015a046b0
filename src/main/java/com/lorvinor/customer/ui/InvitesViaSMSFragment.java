/*
 * Declares an empty fragment with no views or behavior of its own.
 */
package com.lorvinor.customer.ui;

import androidx.fragment.app.Fragment;

public class InvitesViaSMSFragment extends Fragment {
}
