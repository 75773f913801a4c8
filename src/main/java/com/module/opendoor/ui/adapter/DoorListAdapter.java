/*
 * Shows each door device as a check box and keeps the picked doors in a set apart from the views,
 * so picks survive row recycling. getPickedDoors returns them in list order.
 */
package com.module.opendoor.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.solvinia.chuangkebang.R;
import com.pb.opendoor.IGuardManage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 可授权的门, 每个格子可勾选, 可多选
 */
public class DoorListAdapter extends AlanYanBaseAdapter<IGuardManage.IGuardFrame.IguardDeviceTo> {

    /**
     * Picks are kept only here; each time a row is bound, its check box is set from this set.
     * Membership follows the items' equals and hashCode.
     */
    private Set<IGuardManage.IGuardFrame.IguardDeviceTo> pickedDoors = new HashSet<IGuardManage.IGuardFrame.IguardDeviceTo>();

    public DoorListAdapter(List<IGuardManage.IGuardFrame.IguardDeviceTo> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final IGuardManage.IGuardFrame.IguardDeviceTo item = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.opendoor_view_door_item, null);
        }
        CheckBox doorView = (CheckBox) convertView;
        // A recycled cell must not report the check state of the door it showed before.
        doorView.setOnCheckedChangeListener(null);
        doorView.setText(item.getDeviceId());
        doorView.setChecked(pickedDoors.contains(item));
        // Each bind creates a new listener that captures this row's item, so a toggle updates the
        // entry for the door now shown.
        doorView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pickedDoors.add(item);
                } else {
                    pickedDoors.remove(item);
                }
            }
        });
        return convertView;
    }

    /**
     * 已选的门, 按列表顺序
     */
    public List<IGuardManage.IGuardFrame.IguardDeviceTo> getPickedDoors() {
        List<IGuardManage.IGuardFrame.IguardDeviceTo> doors = new ArrayList<IGuardManage.IGuardFrame.IguardDeviceTo>();
        // Walks the adapter's data rather than the set to keep list order, and leaves out any
        // picked door no longer in the data. Example: data A, B, C with C and A picked gives A, C.
        for (IGuardManage.IGuardFrame.IguardDeviceTo door : getData()) {
            if (pickedDoors.contains(door)) {
                doors.add(door);
            }
        }
        return doors;
    }
}
