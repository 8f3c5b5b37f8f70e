/*
 * Keeps a panel of three text views showing a recording's distance, speed and elapsed time up to
 * date. onActivate registers the panel with UIRefresher so each refresh reruns update, and
 * onDeactivate unregisters it and redraws once more. On the main window a tap opens the recording
 * page, or toggles its displays when that page is already active. destroy drops all references,
 * which turns later update calls into no-ops.
 */
package eu.zenrelia.util;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import cz.eternal.util.StringUtils;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.toolbar.RecordingPage;
import eu.zenrelia.toolbar.Toolbar;
import eu.zenrelia.toolbar.ToolbarPage;

import java.text.DecimalFormat;

public class RecordingValuesPanel implements View.OnClickListener, UIRefresher.UIRefreshable {
    private View viewRecordingNumbers;
    private TextView txtRecordingDistance;
    private TextView txtRecordingSpeed;
    private TextView txtRecordingTime;
    private boolean onMainWindow;
    private Toolbar toolbar;

    /**
     * Pads each time part to at least two digits, so 5 becomes 05.
     */
    private static final DecimalFormat DURATION_FORMATTER = new DecimalFormat("#00");

    public RecordingValuesPanel(View recordingNumbersView, Toolbar toolbar, boolean onMainWindow) {
        this.viewRecordingNumbers = recordingNumbersView;
        this.txtRecordingDistance = (TextView) viewRecordingNumbers.findViewById(R.id.txtRecordingDistance);
        this.txtRecordingSpeed = (TextView) viewRecordingNumbers.findViewById(R.id.txtRecordingSpeed);
        this.txtRecordingTime = (TextView) viewRecordingNumbers.findViewById(R.id.txtRecordingTime);
        this.onMainWindow = onMainWindow;
        this.toolbar = toolbar;
        // Only the main-window panel reacts to taps, and destroy unhooks the listener under the
        // same condition.
        if (onMainWindow) {
            viewRecordingNumbers.setOnClickListener(this);
        }
    }

    public void onActivate() {
        UIRefresher.register(this);
        update();
    }

    public void onDeactivate() {
        UIRefresher.unregister(this);
        update();
    }

    public void onClick(View v) {
        RecordingPage target = RecordingPage.create(null);
        // A new recording page is built only to compare against the active one, and it is pushed
        // only when a different page is showing.
        if (!target.isSamePage(toolbar.getActivePage())) {
            toolbar.nextPage(target);
        } else {
            ((RecordingPage) toolbar.getActivePage()).toggleDisplays();
        }
    }

    @Override
    public void onRefreshUI() {
        update();
    }

    public void destroy() {
        if (onMainWindow) {
            viewRecordingNumbers.setOnClickListener(null);
        }
        this.txtRecordingTime = null;
        this.txtRecordingDistance = null;
        this.txtRecordingSpeed = null;
        this.viewRecordingNumbers = null;
        this.toolbar = null;
    }

    public void update() {
        if (viewRecordingNumbers != null) {
            Resources res = Res.getResources();
            boolean recording = ZenreLia.App.getPreferences().isRecordingInProgress();

            // On the main window the panel also hides when the active page does not ask for it;
            // with no active page the preference alone decides.
            if (onMainWindow) {
                ToolbarPage activePage = toolbar.getActivePage();
                if (activePage != null) {
                    recording = recording && activePage.isShowRecordingPanel();
                }
            }

            double totalDistance = 0;
            long duration = 0;

            // Values stay zero unless the recording manager itself reports a recording, even if
            // the preference says one is running.
            if (RecordingManager.isRecordingInProgress()) {
                totalDistance = RecordingManager.getTotalDistance();
                duration = RecordingManager.getRecordingDuration();
            }
            viewRecordingNumbers.setVisibility(recording ? View.VISIBLE : View.GONE);
            // The duration is split as seconds: 3725 gives 3725/3600 = 1, (3725 % 3600)/60 = 2 and
            // 3725 % 60 = 5, shown as 01 : 02 : 05.
            txtRecordingTime.setText(DURATION_FORMATTER.format(duration / 3600) + " : " + DURATION_FORMATTER.format((duration % 3600) / 60) + " : " + DURATION_FORMATTER.format(duration % 60));
            // A missing or expired speed shows dashes; otherwise the value is multiplied by 3.6,
            // the factor from metres per second to km/h.
            if (RecordingManager.getCurrentSpeed() != null && !RecordingManager.isCurrentSpeedExpired()) {
                txtRecordingSpeed.setText(StringUtils.fmtNumber(Double.valueOf(RecordingManager.getCurrentSpeed().floatValue() * 3.6), "###0.0") + "\n" + res.getString(R.string.km) + "/" + res.getString(R.string.hours));
            } else {
                txtRecordingSpeed.setText("---\n" + res.getString(R.string.km) + "/" + res.getString(R.string.hours));
            }
            // The distance is divided by 1000 for kilometres, so 12345 becomes 12.345 before
            // one-decimal formatting.
            txtRecordingDistance.setText(StringUtils.fmtNumber(Double.valueOf(totalDistance / 1000), "###0.0") + "\n" + res.getString(R.string.km));
        }
    }
}
