/*
 * Spaces RecyclerView rows apart by putting half the inherited margin above and below each row,
 * with nothing at the sides.
 */
package tw.rallafen.project.hichannelandroid.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import tw.rallafen.project.rtbaseframework.widgets.MarginDecoration;

public class RadioProgramDecoration extends MarginDecoration {

  public RadioProgramDecoration(Context context) {
    super(context);
  }

  @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // Neighbouring rows add their halves: a margin of 16 gives 8 + 8 = 16 between rows, while 15
    // gives 7 + 7 = 14 through integer division.
    outRect.set(0, getMargin() / 2, 0, getMargin() / 2);
  }
}
