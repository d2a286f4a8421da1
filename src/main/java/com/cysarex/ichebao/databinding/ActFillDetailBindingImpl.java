/*
 * Concrete binding for act_fill_detail that copies a Vehicle's vin and engine number into two
 * EditTexts and drives the included title bar. The constructor maps the view tree into fourteen
 * slots, passes them to the parent, then calls invalidateAll so that the first executeBindings
 * fills everything. setVehicle, and setVariable through it, record a dirty bit and request a
 * rebind. executeBindings takes and clears the bits, then rewrites the text fields only when the
 * vehicle bit or the full-invalidate bit is set.
 */
package com.cysarex.ichebao.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.cysarex.ichebao.R;

public class ActFillDetailBindingImpl extends ActFillDetailBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Fourteen slots: 0 and 1 are the two LinearLayouts, 2 and 3 are the chassis and engine
        // EditTexts, 4 is the title bar include, and 5 to 13 are the views found by id below.
        sIncludes = new ViewDataBinding.IncludedLayouts(14);
        sIncludes.setIncludes(0, 
            new String[] {"title_bar"},
            new int[] {4},
            new int[] {com.cysarex.ichebao.R.layout.title_bar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_province, 5);
        sViewsWithIds.put(R.id.et_fill_plate_num, 6);
        sViewsWithIds.put(R.id.tv_brand_model, 7);
        sViewsWithIds.put(R.id.et_order_id, 8);
        sViewsWithIds.put(R.id.tv_device_title, 9);
        sViewsWithIds.put(R.id.et_device_num, 10);
        sViewsWithIds.put(R.id.iv_scan, 11);
        sViewsWithIds.put(R.id.bt_fill_plact_next, 12);
        sViewsWithIds.put(R.id.tv_phone, 13);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public ActFillDetailBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ActFillDetailBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the parent's parameter order, not in slot order: for example, the
        // button comes first but sits in slot 12.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[12]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[10]
            , (android.widget.EditText) bindings[3]
            , (com.cysarex.ichebao.view.ClearableEditText) bindings[6]
            , (android.widget.EditText) bindings[8]
            , (com.cysarex.ichebao.databinding.TitleBarBinding) bindings[4]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[5]
            );
        // These views carry bound text, so, like the two layouts, they are reached through their
        // binding tags; the tags are cleared once the views are mapped.
        this.chassisNumber.setTag(null);
        this.etEngineNum.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the full-invalidate bit 0x4; 0x4 & 0x6 is non-zero, so the next pass
                // rewrites both text fields even when no vehicle is set.
                mDirtyFlags = 0x4L;
        }
        includeTitle.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (includeTitle.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            switch (variableId) {
            // Id 1 is the only variable this binding knows; any other id returns false, so callers
            // can tell the value was not applied.
            case 1 :
                setVehicle((com.cysarex.ichebao.model.Vehicle) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setVehicle(@Nullable com.cysarex.ichebao.model.Vehicle Vehicle) {
        this.mVehicle = Vehicle;
        synchronized(this) {
            // Bit 0x2 marks the vehicle as dirty; notifyPropertyChanged(1) tells observers of this
            // binding, and requestRebind schedules executeBindings.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        includeTitle.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeIncludeTitle((com.cysarex.ichebao.databinding.TitleBarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIncludeTitle(com.cysarex.ichebao.databinding.TitleBarBinding IncludeTitle, int fieldId) {
        // Only title bar property id 0 sets bit 0x1; other ids return false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared under the lock, so a setVehicle that runs during
            // this pass queues another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: setVehicle on a clean binding leaves dirtyFlags at 0x2, and 0x2 & 0x6 = 0x2, so
        // both strings are read. A title bar change alone gives 0x1 & 0x6 = 0, which keeps the
        // user's typed text.
        com.cysarex.ichebao.model.Vehicle vehicle = mVehicle;
        java.lang.String vehicleVinJavaLangObjectNullVehicleVin = null;
        java.lang.String vehicleEngineNumJavaLangObjectNullVehicleEngineNum = null;

        if ((dirtyFlags & 0x6L) != 0) {



                // A null vehicle leaves both strings null, so the fields are still written, with
                // null text.
                if (vehicle != null) {
                    // read vehicle.vin
                    vehicleVinJavaLangObjectNullVehicleVin = vehicle.getVin();
                    // read vehicle.engine_num
                    vehicleEngineNumJavaLangObjectNullVehicleEngineNum = vehicle.getEngine_num();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.chassisNumber, vehicleVinJavaLangObjectNullVehicleVin);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.etEngineNum, vehicleEngineNumJavaLangObjectNullVehicleEngineNum);
        }
        // The title bar is rebound on every pass, whichever bits were set.
        executeBindingsOn(includeTitle);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): includeTitle
        flag 1 (0x2L): vehicle
        flag 2 (0x4L): null
    flag mapping end*/
}
