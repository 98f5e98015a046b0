/*
 * Connects the drawer layout's views with ids to the fields of HomeDrawerBinding through data
 * binding's slot array. It runs an empty binding cycle, since it declares no variables or observed
 * fields. The public constructor collects views into eight slots using the id table. The private
 * constructor casts each slot to its field type, tags the root and schedules the first bind.
 */
package com.lorvinor.customer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.lorvinor.customer.R;

public class NavigationDrawerBinding extends HomeDrawerBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts with every bit set, so hasPendingBindings reports true from construction until
     * executeBindings clears it to zero. invalidateAll sets it back to 1.
     */
    private long mDirtyFlags = -1;

    static {
        // Maps each child id to a slot in the array returned by mapBindings. Slot 0 is held by the
        // root, which is why the values run from 1 to 7 and eight slots are requested.
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.container_map, 1);
        sViewsWithIds.put(R.id.container, 2);
        sViewsWithIds.put(R.id.bottom_navigation, 3);
        sViewsWithIds.put(R.id.overlay, 4);
        sViewsWithIds.put(R.id.navigation_view_sub, 5);
        sViewsWithIds.put(R.id.navigation_view, 6);
        sViewsWithIds.put(R.id.menu_scroll_overlay, 7);
    }

    public NavigationDrawerBinding(DataBindingComponent dataBindingComponent, @NonNull View view) {
        this(dataBindingComponent, (View) view, (Object[]) ViewDataBinding.mapBindings(dataBindingComponent, view, 8, sIncludes, sViewsWithIds));
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int i, Object obj, int i2) {
        // No observable fields are tracked, so a change notification never triggers a rebind.
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int i, Object obj) {
        return true;
    }

    private NavigationDrawerBinding(DataBindingComponent dataBindingComponent, View view, Object[] objArr) {
        // The casts follow the slot table. For example, navigation_view was put at 6, so objArr[6]
        // becomes a NavigationView, and objArr[0], the root, becomes the DrawerLayout.
        super(dataBindingComponent, view, 0, (BottomNavigationView) objArr[3], (FrameLayout) objArr[2], (FrameLayout) objArr[1], (DrawerLayout) objArr[0], (AppCompatImageView) objArr[7], (NavigationView) objArr[6], (NavigationView) objArr[5], (FrameLayout) objArr[4]);
        this.drawerLayout.setTag(null);
        setRootTag(view);
        // Marks the binding dirty and requests a rebind, so executeBindings runs once after
        // construction.
        invalidateAll();
    }
}
