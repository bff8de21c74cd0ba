/*
 * Shows the text of its MobileContent in a single TextView, filling it when the view is created
 * and again whenever new content is set while the view exists.
 */
package cz.sw.upis.upisand;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cz.sw.upis.upisand.model.MobileContent;

public class TestContentFragment extends UFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.test_content_layout, container, false);
        // mobileContent must be set by now, through arguments or saved state, since its content is
        // read directly.
        setContenttext(v);

        return v;
    }

    private void setContenttext(View v) {
        TextView tv = v.findViewById(R.id.testContentView);
        tv.setText(mobileContent.getContent());
    }

    @Override
    public void setMobileContent(MobileContent content) {
        super.setMobileContent(content);

        if(getView() !=null) {
            setContenttext(getView());
        }
    }
}
