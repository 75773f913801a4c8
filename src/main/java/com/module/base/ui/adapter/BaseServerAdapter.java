/*
 * Binds services to item views that show a name, a type and a circular image. Views are reused
 * through a ViewHolder kept in the view tag, and the adapter sets no click handling on items.
 */
package com.module.base.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.pb.base.BaseCMDStub;

import java.util.List;

public class BaseServerAdapter extends AlanYanBaseAdapter<BaseCMDStub.BaseServe> {

    public BaseServerAdapter(List<BaseCMDStub.BaseServe> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final BaseCMDStub.BaseServe baseServer = getItem(position);

        ViewHolder viewsHolder;
        // Inflates and tags an item view only when none is offered for recycling.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_base_server_item, null);
            viewsHolder = new ViewHolder(convertView);
            convertView.setTag(viewsHolder);
        } else {
            viewsHolder = (ViewHolder) convertView.getTag();
        }
        // The name and type are set with no null fallback.
        viewsHolder.serverNameView.setText(baseServer.getServeName());
        viewsHolder.typeView.setText(baseServer.getServeType());
        // The image is requested for each bind so that a recycled view shows the current service's
        // image.
        UniImageLoader.displayImageAsCircle(baseServer.getServeImageUrl(), viewsHolder.serverImage);
        return convertView;
    }

    /**
     * Maps to the child ids name_1, image_1 and type_1 in the item layout.
     */
    private static class ViewHolder {
        private TextView serverNameView;
        private ImageView serverImage;
        private TextView typeView;

        public ViewHolder(View view) {
            serverNameView = (TextView)view.findViewById(R.id.name_1);
            serverImage = (ImageView)view.findViewById(R.id.image_1);
            typeView = (TextView)view.findViewById(R.id.type_1);

        }
    }
}
