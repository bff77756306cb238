/*
 * Creates the generated binding object for seven layouts from an inflated root view. getDataBinder
 * turns a layout resource id into an index from 1 to 7 through layoutIds. It then requires the
 * view's tag to equal that layout's expected tag string and constructs the matching BindingImpl
 * with the given component. Ids outside the table give null, and the View[] overload checks the
 * first view's tag but returns null for every id. collectDependencies returns the base adapters
 * mapper and the landlordgo base mapper.
 */
package com.talratro.landlordgo.dashboard;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talratro.landlordgo.dashboard.databinding.ActivityHireBindingImpl;
import com.talratro.landlordgo.dashboard.databinding.BackgroundProfitBindingImpl;
import com.talratro.landlordgo.dashboard.databinding.DashboardBindingImpl;
import com.talratro.landlordgo.dashboard.databinding.ProfitBindingImpl;
import com.talratro.landlordgo.dashboard.databinding.PropertiesBindingImpl;
import com.talratro.landlordgo.dashboard.databinding.PropertiesValueViewBindingImpl;
import com.talratro.landlordgo.dashboard.databinding.PropertyCounterBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  // Maps layout resource ids to the internal binding index used below.
  private static final SparseIntArray layoutIds;

  static {
    // Indices start at 1 because SparseIntArray.get returns 0 for an absent key, which the > 0
    // test treats as not found. Adding a layout needs both a put here and a case in the switch.
    layoutIds = new SparseIntArray(7);
    layoutIds.put(R.layout.activity_hire, 1);
    layoutIds.put(R.layout.background_profit, 2);
    layoutIds.put(R.layout.dashboard, 3);
    layoutIds.put(R.layout.profit, 4);
    layoutIds.put(R.layout.properties, 5);
    layoutIds.put(R.layout.properties_value_view, 6);
    layoutIds.put(R.layout.property_counter, 7);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Sized for the two mappers added; each call builds new instances.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.talratro.landlordgo.base.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Example: R.layout.profit gives 4 and reaches case 4, while an id not put above gives 0 and
    // falls through to return null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A missing tag throws instead of returning null, even for a layout in the table.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case 1: {
          // Only this exact string passes. Any other tag, including a non-String object, fails
          // equals and throws IllegalArgumentException showing the tag received. Cases 2 to 7
          // repeat this check with their own tag strings.
          if ("layout/activity_hire_0".equals(tag)) {
            return new ActivityHireBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_hire is invalid. Received: " + tag);
        }
        case 2: {
          if ("layout/background_profit_0".equals(tag)) {
            return new BackgroundProfitBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for background_profit is invalid. Received: " + tag);
        }
        case 3: {
          if ("layout/dashboard_0".equals(tag)) {
            return new DashboardBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dashboard is invalid. Received: " + tag);
        }
        case 4: {
          if ("layout/profit_0".equals(tag)) {
            return new ProfitBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for profit is invalid. Received: " + tag);
        }
        case 5: {
          if ("layout/properties_0".equals(tag)) {
            return new PropertiesBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for properties is invalid. Received: " + tag);
        }
        case 6: {
          if ("layout/properties_value_view_0".equals(tag)) {
            return new PropertiesValueViewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for properties_value_view is invalid. Received: " + tag);
        }
        // 7 is the highest index stored, so every positive lookup matches one of these cases and
        // either returns or throws.
        case 7: {
          if ("layout/property_counter_0".equals(tag)) {
            return new PropertyCounterBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for property_counter is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids absent from the table.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and even with a tag this overload returns null for
      // every layout.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
