/*
 * Binds radio programs from the base list adapter into a single row type, telling each row which
 * position is currently playing.
 */
package tw.rallafen.project.hichannelandroid.recyclerview.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.hichannelandroid.interfaces.RadioProgram;
import tw.rallafen.project.hichannelandroid.recyclerview.viewholders.RadioProgramItem;
import tw.rallafen.project.rtbaseframework.adapters.AbstractRecycleListAdapter;

public final class ProgramListAdapter extends AbstractRecycleListAdapter<RadioProgram, RecyclerView.ViewHolder> {

  /**
   * Integer.MIN_VALUE matches no real position, so at first no row is marked as playing. Assigning
   * this field does not rebind rows by itself; rows see a new value only when they are bound
   * again.
   */
  public int currentlyPlayingPosition;

  public ProgramListAdapter() {

    currentlyPlayingPosition = Integer.MIN_VALUE;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
    return new RadioProgramItem(layoutInflater.inflate(R.layout.fragment_details_of_channel_item, parent, false));
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    if (holder instanceof RadioProgramItem) {
      final RadioProgramItem radioProgramItem = (RadioProgramItem) holder;
      final RadioProgram program = getObjectAtPosition(position);
      radioProgramItem.onBind(program, position, currentlyPlayingPosition);
    }
  }
}
