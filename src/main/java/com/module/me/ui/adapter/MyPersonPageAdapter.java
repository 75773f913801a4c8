/*
 * Renders forum topics as feed rows showing the forum name, title, day, abstract, like, reply and
 * VIP-reply counts, a like icon and an optional strip of images. Tapping a row opens the topic
 * detail screen and passes both the topic's uuid and the whole topic. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.module.me.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.alanyan.utils.ListUtils;
import com.solvinia.chuangkebang.R;
import com.module.group.http.SuperGroupHttpResponseListener;
import com.module.group.ui.GroupTopicDetailActivity;
import com.module.group.ui.ImagesDisplayer;
import com.pb.bbs.BbsBody;

import java.util.ArrayList;
import java.util.List;

public class MyPersonPageAdapter extends AlanYanBaseAdapter<BbsBody.Topic> {

    public MyPersonPageAdapter(List<BbsBody.Topic> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BbsBody.Topic item = getItem(position);
        ViewHolder viewsHolder;
        if (convertView == null) {
            // Inflates through the getInflater() accessor, where the other adapters use the
            // mInflater field.
            convertView = getInflater().inflate(R.layout.me_view_person_item, null);
            viewsHolder = new ViewHolder(convertView);
            convertView.setTag(viewsHolder);
        } else {
            viewsHolder = (ViewHolder) convertView.getTag();
        }
        viewsHolder.nameView.setText(item.getForumName());
        viewsHolder.titleView.setText(item.getTopicTitle());
        viewsHolder.dateView.setText(item.getTopicDay());
        viewsHolder.summaryView.setText(item.getTopicAbstract());
        // The counts are turned into strings, because a bare int passed to setText is read as a
        // string resource id.
        viewsHolder.likeCountView.setText(String.valueOf(item.getTopicFavorites()));
        viewsHolder.commentCountView.setText(String.valueOf(item.getTopicReplies()));
        viewsHolder.superCommentCountView.setText(String.valueOf(item.getTopicVipReplies()));
        // Only CONFIRM shows the liked icon; any other value shows the unliked one.
        if (item.getIsLike() == BbsBody.OPERATION.CONFIRM) {
            viewsHolder.likeTagView.setImageResource(R.drawable.ic_like);
        } else {
            viewsHolder.likeTagView.setImageResource(R.drawable.ic_unlike);
        }
        // When the topic has images, their URLs are collected in list order and the displayer is
        // shown.
        if (!ListUtils.isEmpty(item.getTopicImgListList())) {
            viewsHolder.imagesDisplayer.setVisibility(View.VISIBLE);
            ArrayList<String> urls = new ArrayList<String>();
            for (BbsBody.TopicImg topicImg : item.getTopicImgListList()) {
                urls.add(topicImg.getTopicImgUrl());
            }
            // The same URL list is passed as both arguments.
            viewsHolder.imagesDisplayer.showImages(urls, urls);
        } else {
            // GONE hides the displayer and frees its space, so a recycled row does not keep
            // showing the previous topic's images.
            viewsHolder.imagesDisplayer.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GroupTopicDetailActivity.startActivity(getContext(), item.getTopicUuid(),
                        item);
            }
        });
        return convertView;
    }

    /**
     * Declared as a non-static inner class, so each holder keeps a reference to the adapter
     * instance.
     */
    private class ViewHolder {

        private TextView nameView;
        private ImageView likeTagView;
        private TextView dateView;
        private TextView titleView;
        private TextView summaryView;
        private ImagesDisplayer imagesDisplayer;
        private TextView likeCountView;
        private TextView commentCountView;
        private TextView superCommentCountView;

        public ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.group_name);
            dateView = (TextView) view.findViewById(R.id.date);
            // The title id is taken from the com.alanyan.ui resources, not from the app's own R.
            titleView = (TextView) view.findViewById(com.alanyan.ui.R.id.title);
            summaryView = (TextView) view.findViewById(R.id.content);
            likeCountView = (TextView) view.findViewById(R.id.like);
            commentCountView = (TextView) view.findViewById(R.id.comments);
            superCommentCountView = (TextView) view.findViewById(R.id.master_comments);
            likeTagView = (ImageView) view.findViewById(R.id.like_tag_view);
            imagesDisplayer = (ImagesDisplayer) view.findViewById(R.id.image_displayer);
        }
    }

    @SuppressWarnings("unused")
    private class LikeTopicListener extends
            SuperGroupHttpResponseListener<BbsBody.CMDEditTopicFavoriteResponse> {

        private BbsBody.OPERATION operation;

        public <T> LikeTopicListener(Class<T> clazz, BbsBody.OPERATION operation) {
            super(clazz);
            this.operation = operation;
        }

        @Override
        protected void onReturnSuccess(BbsBody.CMDEditTopicFavoriteResponse resp) {
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }
}
