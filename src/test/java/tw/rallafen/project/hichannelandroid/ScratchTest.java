package tw.rallafen.project.hichannelandroid;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = AppHost.PlayServicesAdvertisingId.class)
public class ScratchTest {
    @Test public void explore() throws Exception {
        AppHost host = new AppHost().launch();
        host.back();
        host.tap("開啟選單"); host.tap("客服資訊");
        java.util.List<RecyclerView> rvs = new java.util.ArrayList<>();
        collect(host.top().getWindow().getDecorView(), rvs);
        for (RecyclerView rv : rvs) System.out.println("rv " + rv.getChildCount() + " items=" + (rv.getAdapter()==null?-1:rv.getAdapter().getItemCount()) + " shown=" + rv.isShown() + " " + rv.getWidth() + "x" + rv.getHeight() + " parent=" + rv.getParent().getClass().getSimpleName());
        System.out.println(host.screen());
    }
    static void collect(View v, java.util.List<RecyclerView> out) { if (v instanceof RecyclerView) out.add((RecyclerView) v); if (v instanceof android.view.ViewGroup) for (int i=0;i<((android.view.ViewGroup)v).getChildCount();i++) collect(((android.view.ViewGroup)v).getChildAt(i), out); }
}
