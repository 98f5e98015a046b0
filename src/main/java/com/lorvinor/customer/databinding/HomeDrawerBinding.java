/*
 * Holds the views of a home screen built around a DrawerLayout: a bottom navigation bar, a primary
 * and a secondary NavigationView, a menu icon and three FrameLayout containers. It declares no
 * variables or binding logic; a concrete ViewDataBinding subclass must resolve each view and pass
 * it to the constructor.
 */
package com.lorvinor.customer.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

public abstract class HomeDrawerBinding extends ViewDataBinding {
  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final AppCompatImageView menuIcon;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final NavigationView secondaryNavigationView;

  @NonNull
  public final FrameLayout mainFrame;

  /**
   * Stores every view once in a final field; _localFieldCount goes to ViewDataBinding, which sizes
   * its table of observed local fields from it.
   */
  protected HomeDrawerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BottomNavigationView bottomNavigation, FrameLayout contentContainer,
      FrameLayout fragmentContainer, DrawerLayout drawerLayout, AppCompatImageView menuIcon,
      NavigationView navigationView, NavigationView secondaryNavigationView,
      FrameLayout mainFrame) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomNavigation = bottomNavigation;
    this.contentContainer = contentContainer;
    this.fragmentContainer = fragmentContainer;
    this.drawerLayout = drawerLayout;
    this.menuIcon = menuIcon;
    this.navigationView = navigationView;
    this.secondaryNavigationView = secondaryNavigationView;
    this.mainFrame = mainFrame;
  }
}
