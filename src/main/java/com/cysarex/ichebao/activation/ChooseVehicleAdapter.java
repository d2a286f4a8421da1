/*
 * Binds a list of vehicles to rows that show the brand image, plate number, brand and model name,
 * and the device type with its serial. The owner supplies rows through setData and must then call
 * a notify method itself, because setData only replaces the reference. A tap on a row's delete
 * icon passes that vehicle's device serial to the registered OnDelVehicleListener; the tap is
 * ignored when no listener is set or the vehicle has no device.
 */
package com.cysarex.ichebao.activation;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.databinding.ItemChooseVehicleBinding;
import com.cysarex.ichebao.model.Vehicle;

import java.util.List;

public class ChooseVehicleAdapter extends RecyclerView.Adapter<ChooseVehicleAdapter.ChooseVehicleHolder>{
    /**
     * Stays null until setData is called; getItemCount reports 0 in that case, so binding never
     * reads a null list.
     */
    private List<Vehicle> mData;
    private Context mContext;
    private OnDelVehicleListener mOnDelVehicleListener;

    public ChooseVehicleAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public ChooseVehicleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ItemChooseVehicleBinding itemBinding = DataBindingUtil.inflate(inflater, R.layout.item_choose_vehicle, parent, false);
        final ChooseVehicleHolder chooseVehicleHolder = new ChooseVehicleHolder(itemBinding.getRoot(),itemBinding);
        chooseVehicleHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, so a recycled holder maps to the
                // item it currently shows.
                int position = chooseVehicleHolder.getAdapterPosition();
                Vehicle vehicle = mData.get(position);
            }
        });
        chooseVehicleHolder.mItemBinding.ivDelVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = chooseVehicleHolder.getAdapterPosition();
                Vehicle vehicle = mData.get(position);
                // Without a listener or a device there is no serial to pass on, so the tap is
                // dropped.
                if(mOnDelVehicleListener!=null && vehicle.getDevice()!=null)
                   mOnDelVehicleListener.onDelVehicle(vehicle.getDevice().getSn());
            }
        });
        return chooseVehicleHolder;
    }

    @Override
    public void onBindViewHolder(ChooseVehicleHolder holder, int position) {
        Vehicle vehicle = mData.get(position);
        // A null entry returns before any view is touched.
        if(vehicle == null) return;
        // Glide is tied to the context given to the constructor, not to the parent view's context.
        Glide.with(mContext).load(vehicle.getBrandImg()).into(holder.mItemBinding.ivVehicleModel);
        holder.mItemBinding.tvPlateNumber.setText(vehicle.getPlateNum());
        holder.mItemBinding.tvModel.setText(vehicle.getBrandName()+" "+vehicle.getModelName());
        // The device text is the type followed directly by the serial, with no separator. A
        // vehicle without a device shows none, also in a reused row.
        if(vehicle.getDevice()!=null)
            holder.mItemBinding.tvDeviceType.setText(vehicle.getDevice().getDevice_type()+vehicle.getDevice().getSn());
        else
            holder.mItemBinding.tvDeviceType.setText("");
    }

    @Override
    public int getItemCount() {
        return mData==null? 0 : mData.size();
    }

    /**
     * Keeps the caller's list by reference and triggers no redraw, so the caller must notify after
     * calling this.
     */
    public void setData(List<Vehicle> data) {
        mData = data;
    }

    public void setOnDelVehicleListener(OnDelVehicleListener listener) {
        this.mOnDelVehicleListener = listener;
    }

    class ChooseVehicleHolder extends RecyclerView.ViewHolder {
        ItemChooseVehicleBinding mItemBinding;

        public ChooseVehicleHolder(View itemView,ItemChooseVehicleBinding mItemBinding) {
            super(itemView);
            this.mItemBinding = mItemBinding;
        }
    }


    /**
     * Receives the serial of the device on the row whose delete icon was tapped.
     */
    interface OnDelVehicleListener{
        void onDelVehicle(String sn);
    }
}
