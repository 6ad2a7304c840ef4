/*
 * Binds one channel row in a RecyclerView list. Given an id wrapper, it looks up the channel's
 * summary and detail through the ChannelManager singleton and fills in the image, title, category
 * badge and area. It marks the row as playing when the player is running on that same channel id.
 * A null wrapper clears every view instead, so a recycled row shows no stale content. Clicks go to
 * the listener set through setHolderCellClickListener, which is read at click time, so it may be
 * set before or after binding.
 */
package tw.rallafen.project.hichannelandroid.recyclerview.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tw.rallafen.project.hichannelandroid.GlideApp;
import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.hichannelandroid.interfaces.ChannelDetail;
import tw.rallafen.project.hichannelandroid.interfaces.ChannelSummary;
import tw.rallafen.project.hichannelandroid.interfaces.IdPlaceWrapper;
import tw.rallafen.project.hichannelandroid.models.ChannelManager;
import tw.rallafen.project.hichannelandroid.utils.ApiUtils;
import tw.rallafen.project.rtbaseframework.interfaces.HolderCellClickListener;
import tw.rallafen.project.rtbaseframework.widgets.CommonItemClicker;

/**
 * 頻道的清單
 */
public class ChannelSummaryItem extends RecyclerView.ViewHolder {
    /**
     * The area text is cut at the first occurrence of this string; it is read once from resources
     * when the holder is created.
     */
    private String mSeparator;
    private View mContainer;
    private ImageView mImageView;
    private TextView mTitleView;
    private TextView mCategoryView;
    private TextView mAreaView;
    /**
     * These are optional overlay views; the playing state is shown only when the layout has both
     * of them.
     */
    private View mMaskView, mPlayingView;
    private HolderCellClickListener<IdPlaceWrapper> mCallback;

    public void setHolderCellClickListener(HolderCellClickListener<IdPlaceWrapper> listener) {
        mCallback = listener;
    }

    public ChannelSummaryItem(View itemView) {
        super(itemView);
        Context context = itemView.getContext();
        mSeparator = context.getString(R.string.area_separator);
        mContainer = itemView;
        mImageView = itemView.findViewById(R.id.itemImage);
        mTitleView = itemView.findViewById(R.id.itemTitle);
        mCategoryView = itemView.findViewById(R.id.itemCategory);
        mAreaView = itemView.findViewById(R.id.itemArea);
        mMaskView = itemView.findViewById(R.id.mask);
        mPlayingView = itemView.findViewById(R.id.playing);
    }

    public void onBind(IdPlaceWrapper idPlaceWrapper, int position) {
        if (idPlaceWrapper == null) {
            resetItemViewLooks();
            return;
        }
        final ChannelSummary summary = ChannelManager.getInstance().retrieveChannelSummary(idPlaceWrapper);
        // With no summary known for the wrapper, the method returns early and leaves the views as
        // they were bound before.
        if (summary == null) {
            return;
        }
        Context context = mContainer.getContext();
        if (mImageView != null) {
            if (summary.getChannelImage() != null && !summary.getChannelImage().isEmpty()) {
                // Glide ties the request to the ImageView, so a new load replaces one still
                // pending from an earlier binding of this recycled row.
                GlideApp.with(mContainer.getContext()).load(summary.getChannelImage()).into(mImageView);
            } else {
                // Clearing cancels any pending load so an older image cannot arrive after the
                // reset; resource id 0 removes the drawable.
                GlideApp.with(mContainer.getContext()).clear(mImageView);
                mImageView.setImageResource(0);
            }
        }
        String title = "";
        if (summary.getChannelTitle() != null && !summary.getChannelTitle().isEmpty()) {
            title += summary.getChannelTitle();
        }
        mTitleView.setText(title);

        String category = "";
        int drawableId = 0;
        // Without a channel type, both the text and the background fall back to empty; background
        // id 0 removes any badge drawable left from an earlier binding.
        if (summary.getChannelType() != null) {
            category += ApiUtils.getCategoryTitle(context, summary.getChannelType());
            drawableId = summary.getCategoryBackground();
        }
        mCategoryView.setText(category);
        mCategoryView.setBackgroundResource(drawableId);
        ChannelDetail detail = ChannelManager.getInstance().retrieveChannelDetail(idPlaceWrapper);
        String area = "";
        if (detail != null && detail.getChannelArea() != null && !detail.getChannelArea().isEmpty()) {
            String channelArea = detail.getChannelArea();
            // Only the part before the separator is shown: for an area "X" + separator + "Y", the
            // row shows "X". A separator at index 0, or none at all (-1), keeps the whole string.
            int index = channelArea.indexOf(mSeparator);
            if (index > 0) {
                area += channelArea.substring(0, index);
            } else {
                area += channelArea;
            }
        }
        if (!area.isEmpty()) {
            mAreaView.setText(area);
            mAreaView.setVisibility(View.VISIBLE);
        } else {
            mAreaView.setText("");
            // INVISIBLE rather than GONE keeps the view's space in the layout whether or not an
            // area is known.
            mAreaView.setVisibility(View.INVISIBLE);
        }

        // A new listener per binding captures this row's wrapper and position, replacing the one
        // from the previous binding.
        mContainer.setOnClickListener(new CommonItemClicker<IdPlaceWrapper>(idPlaceWrapper, "", position) {
            @Override
            public void onClick(View v) {
                // The view is disabled while the callback runs and enabled again once it returns.
                v.setEnabled(false);
                if (mCallback != null) {
                    mCallback.onHolderCellClicked(getDataObject(), getPosition());
                }
                v.setEnabled(true);
            }
        });
        if (mMaskView != null && mPlayingView != null) {
            IdPlaceWrapper latest = ChannelManager.getInstance().getIdPlaceWrapper();
            // The row counts as playing only when the player reports playing and its current
            // wrapper has the same id; a paused player or another channel leaves the mask hidden.
            boolean isInPlaying = ChannelManager.getInstance().isMediaPlayerPlaying() && latest != null && latest.getId().equals(idPlaceWrapper.getId());
            mMaskView.setVisibility(isInPlaying ? View.VISIBLE : View.INVISIBLE);

            mPlayingView.setVisibility(isInPlaying ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void resetItemViewLooks() {
        mContainer.setOnClickListener(null);
        if(mImageView != null) {
            GlideApp.with(mContainer.getContext()).clear(mImageView);
            mImageView.setImageResource(0);
        }
        mTitleView.setText("");
        mCategoryView.setText("");
        mCategoryView.setBackgroundResource(0);
        mAreaView.setText("");
        mAreaView.setVisibility(View.INVISIBLE);
        if (mMaskView != null && mPlayingView != null) {
            mMaskView.setVisibility(View.INVISIBLE);
            mPlayingView.setVisibility(View.INVISIBLE);
        }
    }
}
