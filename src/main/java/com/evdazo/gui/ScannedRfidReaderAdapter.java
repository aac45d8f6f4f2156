/*
 * Backs a RecyclerView list of discovered RFID readers, keyed by MAC address. addItem replaces an
 * existing entry with the same address in place. A new entry is added and the list is re-sorted
 * from strongest to weakest signal. Each row shows the name, falling back to the address, the
 * address and the RSSI. Tapping a row reports the address shown in that row to the listener given
 * at construction.
 */
package com.evdazo.gui;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdazo.android.common.util.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ScannedRfidReaderAdapter extends RecyclerView.Adapter<ScannedRfidReaderAdapter.ViewHolder>  {

    public interface OnItemClickListener {
        void onItemClicked(String macAddress);
    }


    private final List<RfidItem> items = new ArrayList<>();

    private final OnItemClickListener clickListener;

    public ScannedRfidReaderAdapter(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Addresses are unique in the list. A repeated address updates only that row and does not
     * re-sort, so its position can drift from the signal order. A new address triggers a full sort
     * and a full refresh.
     */
    public void addItem(String btName, String macAddress, Integer rssi) {
        RfidItem rfidItem = new RfidItem(btName, macAddress, rssi);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).macAddress.equals(macAddress)) {
                items.set(i, rfidItem);
                notifyItemChanged(i);
                return;
            }
        }
        items.add(rfidItem);
        // List.sort needs API 24; on older releases new items simply stay in arrival order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Sorting by negated RSSI puts the strongest signal first, and a null RSSI sorts last.
            // For example, -40, -70 and null give keys 40, 70 and MAX_VALUE, so they appear in
            // that order.
            items.sort(Comparator.comparingInt(rfidItem2 -> rfidItem2.rssi == null ? Integer.MAX_VALUE : -rfidItem2.rssi));
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.rfid_reader_item, parent, false);
        // Each row is made as wide as the layout manager, with height wrapping its content.
        RecyclerView.LayoutManager lm =  ((RecyclerView)parent).getLayoutManager();
        if (lm != null) {
            RecyclerView.LayoutParams p = new RecyclerView.LayoutParams(lm.getWidth(), RecyclerView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(p);
        }
        return new ViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RfidItem item = items.get(position);
        holder.update(item);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView btName;
        private final TextView macAddress;
        private final TextView rssi;

        private final OnItemClickListener clickListener;

        public ViewHolder(View itemView, OnItemClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the address back from the row's text, so a click always reports the
                    // item most recently bound to this holder.
                    clickListener.onItemClicked((String) ViewHolder.this.macAddress.getText());
                }
            });
            btName = itemView.findViewById(R.id.textViewBtName);
            macAddress = itemView.findViewById(R.id.textViewMacAddress);
            rssi = itemView.findViewById(R.id.textViewRssi);
        }

        public void update(RfidItem item) {
            // Falls back to the MAC address when the name is null, and shows an empty RSSI when
            // none is known; for example, -55 is shown as "-55 dbm".
            btName.setText((item.btName == null) ? item.macAddress : item.btName);
            macAddress.setText(item.macAddress);
            if (item.rssi == null) {
                rssi.setText("");
            } else {
                rssi.setText(String.valueOf(item.rssi) + " dbm");
            }
        }
    }

    /**
     * An immutable entry; a change in signal is represented by a new instance replacing the old
     * one.
     */
    private static class RfidItem {
        private final String btName;
        private final String macAddress;
        private final Integer rssi;

        public RfidItem (String btName, String macAddress, Integer rssi) {
            this.btName = btName;
            this.macAddress = macAddress;
            this.rssi = rssi;
        }

    }
}
