/*
 * Adapts a list of flights to a RecyclerView: one row per flight, then at most one state row whose
 * type comes from the loading and allItemsParsed flags and from whether the list is empty. View
 * type 0 is a flight, and types 1 to 3 (loading, load more, reload) index LAYOUTS. Owners set the
 * three public listeners and call setData and setLoading, each of which redraws the whole list.
 */
package cz.sw.upis.upisand.flightlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.model.Flight;

import java.util.List;

/**
 * A list of flights, one row each (the row's view carries its Flight as tag), followed by one
 * state row: loading, load more, or reload when nothing is listed.
 */
public abstract class ARecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // view types index this: a flight, loading, load more, reload
    private static final int[] LAYOUTS = {R.layout.flight_list_item, R.layout.flight_list_loading,
            R.layout.flight_list_more, R.layout.flight_list_reload};

    /**
     * Listeners are read at bind time, so a listener set after rows are bound reaches only rows
     * bound later.
     */
    public View.OnClickListener loadMoreClickListener;
    public View.OnClickListener reloadClickListener;
    public View.OnClickListener detailClickListener;

    protected final Context context;
    private List<Flight> data;
    private boolean loading;
    /**
     * Starts true, so a new adapter over an empty list shows the reload row.
     */
    private boolean allItemsParsed = true;

    public ARecyclerAdapter(Context context, List<Flight> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<Flight> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading, boolean allItemsParsed) {
        this.loading = loading;
        this.allItemsParsed = allItemsParsed;
        notifyDataSetChanged();
    }

    /**
     * The view type of the state row, 0 when there is none.
     */
    private int stateRowType() {
        // Loading wins over load more, which wins over reload. For example, not loading,
        // allItemsParsed false and an empty list gives 2 (load more), not reload.
        return loading ? 1 : !allItemsParsed ? 2 : data.isEmpty() ? 3 : 0;
    }

    @Override
    public int getItemCount() {
        // For example, 5 flights while loading gives 6 items.
        return data.size() + (stateRowType() == 0 ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position < data.size() ? 0 : stateRowType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty subclass; it caches nothing, so onBindViewHolder
        // looks views up on every bind.
        return new RecyclerView.ViewHolder(
                LayoutInflater.from(context).inflate(LAYOUTS[viewType], parent, false)) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View row = holder.itemView;
        int type = getItemViewType(position);

        // The loading row gets null, which clears any listener a reused view still carries.
        row.setOnClickListener(type == 0 ? detailClickListener : type == 2 ? loadMoreClickListener :
                type == 3 ? reloadClickListener : null);
        if (type != 0) {
            return;
        }

        Flight flight = data.get(position);
        // The tag lets detailClickListener recover the flight from the clicked view.
        row.setTag(flight);
        ((TextView) row.findViewById(R.id.flightListTime)).setText(flight.getTimeLT());
        ((TextView) row.findViewById(R.id.flightListDate)).setText(flight.getDateLT());
        ((TextView) row.findViewById(R.id.flightListNumber)).setText(flight.getFlightNumber());
        ((TextView) row.findViewById(R.id.flightListDestination)).setText(flight.getDestination());
        TextView remark = (TextView) row.findViewById(R.id.flightListRemark);
        remark.setText(flight.getRemark());
        // Set on every bind, because a reused row keeps the colour it had before.
        remark.setTextColor(Util.remarkColor(context, flight.getRemarkO()));
    }
}
