/*
 * Maps this module's five layout ids to their binding classes, and checks each view's tag before a
 * binding is built. getLayoutId and convertBrIdToString are the reverse lookups: tag string to
 * layout id, and property id to name. Unknown layouts give null or 0 rather than an error.
 * collectDependencies adds the base adapters mapper so its layouts resolve alongside these.
 */
package com.cysarex.ichebao;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.cysarex.ichebao.databinding.ActChooseVehicleBindingImpl;
import com.cysarex.ichebao.databinding.ActFillDetailBindingImpl;
import com.cysarex.ichebao.databinding.ActFillPlateBindingImpl;
import com.cysarex.ichebao.databinding.ItemChooseVehicleBindingImpl;
import com.cysarex.ichebao.databinding.TitleBarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Private codes run from 1 to 5 because SparseIntArray.get returns 0 for a missing key, and the
   * lookups treat 0 as an unknown layout.
   */
  private static final int LAYOUT_ACTCHOOSEVEHICLE = 1;

  private static final int LAYOUT_ACTFILLDETAIL = 2;

  private static final int LAYOUT_ACTFILLPLATE = 3;

  private static final int LAYOUT_ITEMCHOOSEVEHICLE = 4;

  private static final int LAYOUT_TITLEBAR = 5;

  /**
   * Maps each layout id to its private code, sized for the five entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cysarex.ichebao.R.layout.act_choose_vehicle, LAYOUT_ACTCHOOSEVEHICLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cysarex.ichebao.R.layout.act_fill_detail, LAYOUT_ACTFILLDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cysarex.ichebao.R.layout.act_fill_plate, LAYOUT_ACTFILLPLATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cysarex.ichebao.R.layout.item_choose_vehicle, LAYOUT_ITEMCHOOSEVEHICLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cysarex.ichebao.R.layout.title_bar, LAYOUT_TITLEBAR);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id not in the table gives 0, so the method falls through and returns null instead
    // of throwing.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Once the layout is known, a null tag throws RuntimeException, and any tag other than the
      // expected "layout/<name>_0" throws IllegalArgumentException.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTCHOOSEVEHICLE: {
          // The check uses equals on the literal, so a tag that is not a String, or differs in any
          // character, is rejected.
          if ("layout/act_choose_vehicle_0".equals(tag)) {
            return new ActChooseVehicleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for act_choose_vehicle is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTFILLDETAIL: {
          if ("layout/act_fill_detail_0".equals(tag)) {
            return new ActFillDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for act_fill_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTFILLPLATE: {
          if ("layout/act_fill_plate_0".equals(tag)) {
            return new ActFillPlateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for act_fill_plate is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCHOOSEVEHICLE: {
          if ("layout/item_choose_vehicle_0".equals(tag)) {
            return new ItemChooseVehicleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_choose_vehicle is invalid. Received: " + tag);
        }
        case  LAYOUT_TITLEBAR: {
          if ("layout/title_bar_0".equals(tag)) {
            return new TitleBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for title_bar is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This is the multi-root variant: a null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // No binding is built from a view array. A known layout with an untagged first view throws;
    // every other case returns null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same value returned for an unknown tag.
    if (tag == null) {
      return 0;
    }
    // For example, "layout/title_bar_0" returns the title_bar layout id, while
    // "layout/title_bar_1" is absent and returns 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id other than 0 and 1.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The holder class is initialised only on first access to sKeys, so the name table is built when
   * a conversion is first requested.
   */
  private static class InnerBrLookup {
    /**
     * A capacity of 3 is only the initial size; two entries are stored, matching BR.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "vehicle");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * This is the inverse of the tag check in getDataBinder: each accepted tag maps back to its
     * layout id.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/act_choose_vehicle_0", com.cysarex.ichebao.R.layout.act_choose_vehicle);
      sKeys.put("layout/act_fill_detail_0", com.cysarex.ichebao.R.layout.act_fill_detail);
      sKeys.put("layout/act_fill_plate_0", com.cysarex.ichebao.R.layout.act_fill_plate);
      sKeys.put("layout/item_choose_vehicle_0", com.cysarex.ichebao.R.layout.item_choose_vehicle);
      sKeys.put("layout/title_bar_0", com.cysarex.ichebao.R.layout.title_bar);
    }
  }
}
