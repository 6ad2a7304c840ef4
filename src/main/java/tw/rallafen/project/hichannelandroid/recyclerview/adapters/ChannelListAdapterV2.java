/*
 * Shows a channel list in a RecyclerView, where each entry's cell type picks its row: a channel
 * row, a loading row, an unavailable row or a divider. Callers submit either real data or the
 * one-element placeholder lists from getLoadingList() and getUnavailableList(), and the diff
 * callback decides which rows change. The click listener and the two delegates are public fields.
 * Each is read only when rows are created or bound, so they must be assigned first.
 */
package tw.rallafen.project.hichannelandroid.recyclerview.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import tw.rallafen.project.hichannelandroid.Constants;
import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.hichannelandroid.interfaces.IdPlaceWrapper;
import tw.rallafen.project.hichannelandroid.models.IdPlaceImpl;
import tw.rallafen.project.hichannelandroid.recyclerview.viewholders.ChannelSummaryItem;
import tw.rallafen.project.rtbaseframework.interfaces.HolderCellClickListener;
import tw.rallafen.project.rtbaseframework.viewholders.CommonDividerViewHolder;
import tw.rallafen.project.rtbaseframework.viewholders.EmptyStateHeaderHolder;

public class ChannelListAdapterV2 extends ListAdapter<IdPlaceWrapper, RecyclerView.ViewHolder> {

  /**
   * Items match by ID, but contents match only when both are the same object. A new object with an
   * equal ID is therefore still treated as changed and rebound.
   */
  static class IdPlaceWrapperDiffCallback extends DiffUtil.ItemCallback<IdPlaceWrapper> {

    @Override public boolean areItemsTheSame(IdPlaceWrapper oldItem, IdPlaceWrapper newItem) {
      return oldItem.getId().equals(newItem.getId());
    }

    @Override public boolean areContentsTheSame(IdPlaceWrapper oldItem, IdPlaceWrapper newItem) {
      return oldItem == newItem;
    }
  }

  public interface UnavailableLayoutDelegate {

    int getLayoutResourceIdForUnavailableState();
  }

  public interface UnavailableStringDelegate {

    String getStringForUnavailableState();
  }

  /**
   * Handed to each channel row when the row is created; assigning it later doesn't reach rows
   * already made.
   */
  public HolderCellClickListener<IdPlaceWrapper> holderCellClickCallback;

  /**
   * Optional; when null, the unavailable row uses base_empty_state_header.
   */
  public UnavailableLayoutDelegate unavailableLayoutCallback;

  /**
   * Optional; when null, the unavailable row is bound with an empty string.
   */
  public UnavailableStringDelegate unavailableStringCallback;

  public static List<IdPlaceWrapper> getLoadingList() {

    // TYPE_LOADER is the loading cell type and TYPE_UNAVAILABLE the unavailable cell type;
    // onCreateViewHolder() switches on the same values.
    return getSingleElementList(Constants.CellType.TYPE_LOADER);
  }

  public static List<IdPlaceWrapper> getUnavailableList() {

    return getSingleElementList(Constants.CellType.TYPE_UNAVAILABLE);
  }

  /**
   * The ID joins a random UUID with the current time, so every call yields a new ID. DiffUtil then
   * sees a fresh placeholder rather than the previous one.
   */
  private static List<IdPlaceWrapper> getSingleElementList(int elemType) {

    List<IdPlaceWrapper> loadingList = new ArrayList<>();
    final IdPlaceWrapper loadingElem = new IdPlaceImpl(UUID.randomUUID().toString() + "_" +
      System.currentTimeMillis(), 0, elemType);
    loadingList.add(loadingElem);

    return loadingList;
  }

  public ChannelListAdapterV2() {
    super(new IdPlaceWrapperDiffCallback());
  }

  @Override
  public int getItemViewType(int position) {

    final IdPlaceWrapper elem = getItem(position);
    // The item's cell type is used directly as the view type: TYPE_ITEM channel, TYPE_LOADER
    // loading, TYPE_UNAVAILABLE unavailable, anything else a divider.
    return elem.getCellType();
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
    final RecyclerView.ViewHolder retViewHolder;

    switch (viewType) {

      // Only channel rows get the click listener.
      case Constants.CellType.TYPE_ITEM: {
        final ChannelSummaryItem channelSummaryItem = new ChannelSummaryItem(layoutInflater.inflate(
            R.layout.fragment_channel_list_item_v2, parent, false));
        channelSummaryItem.setHolderCellClickListener(holderCellClickCallback);
        retViewHolder = channelSummaryItem;
        break;
      }

      case Constants.CellType.TYPE_LOADER: {
        final CommonDividerViewHolder commonDividerViewHolder = new CommonDividerViewHolder(layoutInflater.inflate(
            R.layout.base_list_loading_cell_match_parent, parent, false));
        retViewHolder = commonDividerViewHolder;
        break;
      }

      case Constants.CellType.TYPE_UNAVAILABLE: {
        final int layoutResourceId;
        if (unavailableLayoutCallback != null) {
          layoutResourceId = unavailableLayoutCallback.getLayoutResourceIdForUnavailableState();
        } else
          layoutResourceId = R.layout.base_empty_state_header;

        retViewHolder = new EmptyStateHeaderHolder(layoutInflater.inflate(layoutResourceId, parent, false));
        break;
      }

      default: {
        final CommonDividerViewHolder commonDividerViewHolder = new CommonDividerViewHolder(layoutInflater.inflate(
            R.layout.base_common_divider_viewholder, parent, false));
        retViewHolder = commonDividerViewHolder;
        break;
      }
    }

    return retViewHolder;
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    // Only channel rows and unavailable rows receive data; loading and divider rows keep their
    // layout as inflated.
    if (holder instanceof ChannelSummaryItem) {
      final IdPlaceWrapper idPlaceWrapper = getItem(position);
      final ChannelSummaryItem channelSummaryItem = (ChannelSummaryItem) holder;
      channelSummaryItem.onBind(idPlaceWrapper, position);
    } else if (holder instanceof EmptyStateHeaderHolder) {
      String unavailableString = "";
      if (unavailableStringCallback != null)
        unavailableString = unavailableStringCallback.getStringForUnavailableState();
      ((EmptyStateHeaderHolder) holder).onBind(unavailableString);
    }
  }
}
