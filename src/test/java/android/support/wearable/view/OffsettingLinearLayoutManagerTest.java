/*
 * Checks that turning on the rotary offset in OffsettingLinearLayoutManager moves a vertical
 * RecyclerView's rows out of the plain column at the left padding. The list is never attached to a
 * window, so the test measures and lays it out by hand before reading where a child ended up.
 */
package android.support.wearable.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class OffsettingLinearLayoutManagerTest {

    @Test
    public void turnedOnItMovesTheItemsOutOfTheStraightColumn() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        // The 30 px left padding is where a plain vertical layout starts every child, and it is
        // the value the assertion compares against.
        list.setPadding(30, 0, 0, 0);
        OffsettingLinearLayoutManager layoutManager = new OffsettingLinearLayoutManager(list.getContext());
        // The offset is switched on before the manager is attached and before any layout, so the
        // single pass below already runs with it.
        layoutManager.setRotaryOffsetEnabled(true);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                // Rows are a fixed 100 px high, so all five fit the 500 px height and child index
                // 2 exists after layout.
                item.setLayoutParams(new RecyclerView.LayoutParams(200, 100));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });

        // EXACTLY specs fix the list at 400 by 500 whatever its content needs; layout then places
        // the children within that size.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 500);

        // A plain vertical list would leave the item at the padding.
        assertNotEquals(list.getPaddingLeft(), list.getChildAt(2).getLeft());
    }
}
