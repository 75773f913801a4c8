/*
 * Binds services to rows that show a circular image, a name and a type. Row views are reused
 * through a ViewHolder kept in the view tag, and the adapter sets no click handling on rows.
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

/**
 * @desc 更多服务
 */
public class BaseMoreServerAdapter extends AlanYanBaseAdapter<BaseCMDStub.BaseServe> {

    public BaseMoreServerAdapter(List<BaseCMDStub.BaseServe> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final BaseCMDStub.BaseServe baseServer = getItem(position);

        ViewHolder viewsHolder;
        // Inflates and tags a row only when none is offered for recycling.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_more_serve_item, null);
            viewsHolder = new ViewHolder(convertView);
            convertView.setTag(viewsHolder);
        } else {
            viewsHolder = (ViewHolder) convertView.getTag();
        }
        // Loads the service image URL into the ImageView with circular display. The image is
        // requested on every bind, so a recycled row switches to the current service's image.
        UniImageLoader.displayImageAsCircle(baseServer.getServeImageUrl(), viewsHolder.serverImage);
        viewsHolder.serverNameView.setText(baseServer.getServeName());
        viewsHolder.serverTypeView.setText(baseServer.getServeType());

        return convertView;
    }

    /**
     * Holds the image, name and type views. The image is looked up under the id image_1.
     */
    private static class ViewHolder {
        private ImageView serverImage;
        private TextView serverNameView;
        private TextView serverTypeView;

        public ViewHolder(View view) {
            serverImage = (ImageView)view.findViewById(R.id.image_1);
            serverNameView = (TextView)view.findViewById(R.id.server_name);
            serverTypeView = (TextView)view.findViewById(R.id.server_type);

        }
    }
}
