/*
 * Builds one dashboard row for a Flight by inflating dashboard_flight_item into itself and filling
 * its text views, showing null fields as empty text. The flight's direction picks the icon and
 * labels. It also decides whether the secondary field shows the actual local time (arrival) or the
 * remark (departure). The remark colour from Util.remarkColor is reduced to either red or white.
 */
package cz.sw.upis.upisand.dashboard;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.flightlist.Util;
import cz.sw.upis.upisand.model.Flight;

public class DashboardFlightItem extends LinearLayout {
    private View holder;

    public DashboardFlightItem(LayoutInflater inflater, Flight flight) {
        super(inflater.getContext());

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // With attachToRoot true, inflate returns the root, so holder is this item itself and the
        // lookups below search the inflated children.
        holder =
                inflater.inflate(R.layout.dashboard_flight_item, this, true);

        loadFromFlight(flight);
    }

    protected void loadFromFlight(Flight flight) {
        // Each null part becomes empty text, e.g. a null destination with shortcut "PRG" shows " /
        // PRG".
        String location = (flight.getDestination() == null ? "" : flight.getDestination()) + " / " +
                (flight.getDestinationShortcut() == null ? "" : flight.getDestinationShortcut());

        ((TextView) holder.findViewById(R.id.dashboard_flight_item_location)).setText(location);

        ((TextView) holder.findViewById(R.id.dashboard_flight_item_number)).setText(
                flight.getFlightNumber() == null ? "" : flight.getFlightNumber());


        // A multi-terminal flight shows the fixed text "2, 1" in bold instead of the flight's own
        // terminal value.
        if (flight.isMultiTerm()) {
            Typeface bold = Typeface.defaultFromStyle(Typeface.BOLD);

            ((TextView) holder.findViewById(R.id.dashboard_flight_item_terminal)).setText("2, 1");
            ((TextView) holder.findViewById(R.id.dashboard_flight_item_terminal)).setTypeface(bold);
        } else {
            ((TextView) holder.findViewById(R.id.dashboard_flight_item_terminal)).setText(
                    flight.getTerminal());
        }


        ((TextView) holder.findViewById(R.id.dashboard_flight_item_date)).setText(
                flight.getDateLT() == null ? "" : flight.getDateLT());

        ((TextView) holder.findViewById(R.id.dashboard_flight_time_scheduled)).setText(
                flight.getTimeLT() == null ? "" : flight.getTimeLT());

        TextView timeAssumptionText = (TextView) holder.findViewById(R.id.dashboard_flight_time_assumption);
        TextView assumptionLabelText = (TextView) holder.findViewById(R.id.dashboard_flight_assumption_label);


        // The colour is chosen from the remark code, but it is applied to the time/remark field
        // for both directions.
        int remarkColor = Util.remarkColor(getContext(), flight.getRemarkO());

        // Only a red remark color is kept; every other color shows as white.
        timeAssumptionText.setTextColor(remarkColor == Color.RED ? Color.RED : Color.WHITE);

        TextView directionTypeLabel = (TextView) holder.findViewById(R.id.dashboard_flight_direction_label);
        TextView scheduleLabel = (TextView) holder.findViewById(R.id.dashboard_flight_time_label);

        ImageView icon = (ImageView) holder.findViewById(R.id.dashboard_flight_icon);

        // Only arrival and departure are handled; any other direction leaves the icon and labels
        // as the layout inflated them.
        switch (flight.getDirection()) {
            case arrival:
                icon.setImageResource(R.drawable.flight_arrival);

                scheduleLabel.setText(getResources().getString(R.string.arrival_time));
                directionTypeLabel.setText(getResources().getString(R.string.arrival));
                assumptionLabelText.setText(getContext().getString(R.string.estimatedTime));
                // For arrivals, the secondary field shows the actual local time under the
                // estimated-time label.
                timeAssumptionText.setText(flight.getTimeActualLT() == null ? "" : flight.getTimeActualLT());

                break;
            case departure:

                icon.setImageResource(R.drawable.flight_departure);
                scheduleLabel.setText(getResources().getString(R.string.departure_time));
                directionTypeLabel.setText(getResources().getString(R.string.departure));
                assumptionLabelText.setText(getContext().getString(R.string.remark));
                // For departures, the same field shows the remark text. It is allowed up to five
                // lines at 17dip, while arrivals keep the layout's size and line limit.
                timeAssumptionText.setText(flight.getRemark() == null ? "" : flight.getRemark());
                timeAssumptionText.setMaxLines(5);
                timeAssumptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

                break;
        }
    }

    /**
     * Shrinks the last four characters to half size, e.g. "12:45" gets the span over indices 1 to
     * 5, so "2:45" is small. A string shorter than four characters gives a negative start index,
     * and setSpan throws.
     */
    protected SpannableString spannable(String s) {
        SpannableString spannable = new SpannableString(s);
        spannable.setSpan(new RelativeSizeSpan(0.5f), s.length() - 4, s.length(), 0);
        return spannable;
    }

}
