/*
 * Base for toolbar pages whose content is a list that animates in over the map below the header.
 * onInit builds the widget adapter once, getContentView binds it to the ListView and hides the
 * list wrapper, and the async load hooks switch the empty text between the loading and no-records
 * messages. openList and closeList animate the wrapper and set listWrapperExpanded and listOpened
 * together. Only listOpened is saved to the bundle, and zoomOrSelectPin reads it to reopen the
 * list when the page comes back. onInit must run before getContentView, which needs the adapter,
 * and getContentView must run before any open or close call, which needs listWrapper.
 */
package eu.zenrelia.toolbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cz.eternal.util.B;
import cz.eternal.widget.dynamics.DynamicWidgetListAdapter;
import cz.eternal.widget.dynamics.MapperContext;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.PoiDetailPage;
import eu.zenrelia.R;
import eu.zenrelia.map.Map;
import eu.zenrelia.map.MapAnimationCallback;
import eu.zenrelia.map.Tag;
import eu.zenrelia.util.AsyncResult;
import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import eu.zenrelia.widget.ButtonWidget;
import eu.zenrelia.widget.CaptionWidget;
import eu.zenrelia.widget.DeleteTrackButtonWidget;
import eu.zenrelia.widget.DelimiterWidget;
import eu.zenrelia.widget.EditTrackButtonWidget;
import eu.zenrelia.widget.GpxWidget;
import eu.zenrelia.widget.ImageSliderWidget;
import eu.zenrelia.widget.ImageWidget;
import eu.zenrelia.widget.InfoTextWidget;
import eu.zenrelia.widget.PersistTrackButtonWidget;
import eu.zenrelia.widget.PoiWidget;
import eu.zenrelia.widget.ProductCaptionWidget;
import eu.zenrelia.widget.ProductCaptionWidget2;
import eu.zenrelia.widget.ProductPhotosWidget;
import eu.zenrelia.widget.ProductWidget;
import eu.zenrelia.widget.RevertTrackButtonWidget;
import eu.zenrelia.widget.SaveTrackButtonWidget;
import eu.zenrelia.widget.SearchNoResultTextWidget;
import eu.zenrelia.widget.ShareTrackButtonWidget;
import eu.zenrelia.widget.SingleItemWidget;
import eu.zenrelia.widget.TextWidget;
import eu.zenrelia.widget.TrackDetailWidget;
import eu.zenrelia.widget.TrackWidget;

import java.util.ArrayList;

public abstract class ListPage extends ToolbarPage {
    /**
     * Created once per page instance, so later onInit calls keep the existing adapter and the rows
     * in its model.
     */
    public DynamicWidgetListAdapter adapter;
    private View listWrapper;
    protected TextView txtEmpty;
    protected ListView listView;
    /**
     * True from the start of openList until closeList begins. It guards closeList and picks the
     * header icon, and it is not persisted, so it starts false after a restore.
     */
    protected boolean listWrapperExpanded;

    /**
     * Always set together with listWrapperExpanded, but this flag is saved and restored, which
     * lets zoomOrSelectPin reopen a list the user had left open.
     */
    protected boolean listOpened;

    public void onInit(Toolbar toolbar, Map map) {
        super.onInit(toolbar, map);
        // Without this guard a repeated initialisation would replace the adapter and lose the rows
        // already in its model.
        if (adapter == null) {
            adapter = createAdapter();
        }
    }

    @Override
    protected View createHeaderView() {
        View header = super.createHeaderView();
        // Gives the header button the icon that matches the current list state before the header
        // is shown.
        updateDescriptiveIcon(header);
        return header;
    }

    @Override
    public void saveInstance(Bundle out) {
        super.saveInstance(out);
        B.putBoolean(out, "listOpened", listOpened);
    }

    @Override
    public void restoreInstance(Bundle in) {
        super.restoreInstance(in);
        // A bundle with no saved value restores a closed list.
        listOpened = B.getBoolean(in, "listOpened", false);
    }

    @Override
    public View getContentView() {
        View view = super.getContentView();
        listWrapper = view.findViewById(R.id.listWrapper);
        // Each new content view starts with the list collapsed, and only openList makes it visible
        // again.
        listWrapper.setVisibility(View.GONE);
        listView = (ListView) view.findViewById(R.id.listView);
        txtEmpty = (TextView) view.findViewById(R.id.empty);
        // Layouts without the empty text view are allowed, and the ListView then has no empty
        // view.
        if (txtEmpty != null) {
            listView.setEmptyView(txtEmpty);
        }
        // Starts with the no-records message, which beforeLoadAsyncData replaces with the loading
        // message while a load runs.
        adjustEmptyView();
        hideDelimiters();
        listView.setOnItemClickListener(null);
        listView.setOnItemLongClickListener(null);
        listView.setAdapter(adapter);
        return view;
    }


    @Override
    public void onAction() {
        toggleList();
    }

    @Override
    public boolean onOutsideTouch() {
        // Returns true only when the touch closed an open list, telling the caller the event was
        // used.
        if (listWrapperExpanded) {
            closeList();
            return true;
        }
        return false;
    }

    @Override
    public boolean doBack() {
        // Back collapses an open list and reports it handled, and with the list closed it returns
        // false so the caller handles back.
        if (this.listWrapperExpanded) {
            closeList();
            return true;
        }
        return false;
    }

    @Override
    public void beforeLoadAsyncData() {
        // The ListView shows this text while the adapter is empty, so the user sees the loading
        // message until afterLoadAsyncData swaps it back.
        if (txtEmpty != null) {
            txtEmpty.setText(ZenreLia.App.getContext().getString(R.string.empty_list_loading));
        }
    }

    @Override
    public void afterLoadAsyncData(AsyncResult result) {
        if (txtEmpty != null) {
            txtEmpty.setText(ZenreLia.App.getContext().getString(R.string.empty_list_no_records));
        }
    }

    public void onAsyncDataLoaded(AsyncResult result) {
        // The base only refreshes the view, and subclasses that fill the model override this.
        adapter.notifyDataSetChanged();
    }

    public void onListItemClick(long adapterId) {
        // A row tap in the base only collapses the list, and subclasses add the selection on top.
        closeList();
    }

    @Override
    public void onLoadData() {
        // Empties the model and refreshes before delegating, so stale rows disappear while the new
        // data loads.
        adapter.getModel().clear();
        adapter.notifyDataSetChanged();
        super.onLoadData();
    }


    @Override
    public AsyncResult onLoadAsyncData(Object... args) {
        AsyncResult asyncResult = super.onLoadAsyncData(args);
        // Subclasses that call super get a result that holds an empty list under "result".
        asyncResult.put("result", new ArrayList());

        return asyncResult;
    }

    /**
     * The widget classes are registered on whatever mapper createMapper returns, so a subclass
     * that overrides createMapper still gets all of these registrations before the adapter is
     * built for the toolbar's activity.
     */
    protected DynamicWidgetListAdapter createAdapter() {
        MapperContext mapper = createMapper();
        mapper.register(PoiDetailPage.NavigateButtonWidget.class);
        mapper.register(PoiDetailPage.FavouritesButtonWidget.class);
        mapper.register(PoiDetailPage.EditButtonWidget.class);
        mapper.register(PoiDetailPage.DeleteButtonWidget.class);
        mapper.register(PoiDetailPage.DistanceWidget.class);
        mapper.register(PoiDetailPage.PoiImageWidget.class);
        mapper.register(PoiDetailPage.PhoneButtonWidget.class);
        mapper.register(PoiDetailPage.EmailButtonWidget.class);
        mapper.register(PoiDetailPage.WebButtonWidget.class);
        mapper.register(ButtonWidget.class);
        mapper.register(CaptionWidget.class);
        mapper.register(DelimiterWidget.class);
        mapper.register(ProductWidget.class);
        mapper.register(TrackWidget.class);
        mapper.register(ImageWidget.class);
        mapper.register(GpxWidget.class);
        mapper.register(PoiWidget.class);
        mapper.register(ImageSliderWidget.class);
        mapper.register(ProductCaptionWidget.class);
        mapper.register(ProductCaptionWidget2.class);
        mapper.register(ProductPhotosWidget.class);
        mapper.register(TrackDetailWidget.class);
        mapper.register(TextWidget.class);
        mapper.register(InfoTextWidget.class);
        mapper.register(SearchNoResultTextWidget.class);
        mapper.register(SingleItemWidget.class);
        mapper.register(DeleteTrackButtonWidget.class);
        mapper.register(EditTrackButtonWidget.class);
        mapper.register(ShareTrackButtonWidget.class);
        mapper.register(SaveTrackButtonWidget.class);
        mapper.register(PersistTrackButtonWidget.class);
        mapper.register(RevertTrackButtonWidget.class);

        return new DynamicWidgetListAdapter(toolbar.getActivity(), mapper);
    }


    protected MapperContext createMapper() {
        return new MapperContext();
    }

    protected void hideDelimiters() {
        // Removes the row divider entirely and gives the rows' selector and the list the same
        // background drawable.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(R.drawable.background);
        listView.setBackgroundResource(R.drawable.background);
    }

    protected void adjustEmptyView() {
        if (txtEmpty != null) {
            txtEmpty.setText(toolbar.getActivity().getString(R.string.empty_list_no_records));
        }
    }


    public TextView getEmptyTextView() {
        return txtEmpty;
    }

    public ListView getListView() {
        return listView;
    }

    protected int getContentViewId() {
        return R.layout.toolbar_content_list;
    }

    public boolean interceptItemClick(Tag tag) {
        return false;
    }

    public void toggleList() {
        // onAction uses this, so the header action alternates between opening and collapsing the
        // list.
        if (listWrapperExpanded) {
            closeList();
        } else {
            openList();
        }
    }

    public void openListIfClosed() {
        if (!listWrapperExpanded) {
            openList();
        }
    }

    public void closeListIfOpened() {
        if (listWrapperExpanded) {
            closeList();
        }
    }

    public void onResultFromCalledPage(Bundle result) {
        // When the list was expanded, returning from a called page runs the open animation again,
        // and the list grows back from zero scale to full size.
        if (listWrapperExpanded) {
            openList();
        }
    }

    protected void updateDescriptiveIcon(View view) {
        // Only a Button header gets the icon, and other header views are left unchanged. Expanded
        // shows the map icon and collapsed shows the info icon, both at the right end.
        if (view instanceof Button) {
            Button btn = (Button) view;
            if (isDescriptiveIconShowed()) {
                btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, listWrapperExpanded ? R.drawable.toolbar_map_with_line : R.drawable.toolbar_info_with_line, 0);
            } else {
                btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Hook for subclasses, and returning false clears every compound drawable from the header
     * button.
     */
    protected boolean isDescriptiveIconShowed() {
        return true;
    }

    public void openList() {
        // The flags are set before the animation starts, so a closeList during the opening sees
        // the list as expanded.
        listWrapper.setVisibility(View.VISIBLE);
        listWrapperExpanded = listOpened = true;
        updateDescriptiveIcon(header);

        // The wrapper starts half its height above its resting place, fully transparent and shrunk
        // to nothing. For example, h = 400 gives y = -200, and alpha, scale and y then animate
        // together to 1, 1 and 0 over 200 ms.
        int h = listWrapper.getHeight();
        listWrapper.setAlpha(0f);
        listWrapper.setScaleX(0f);
        listWrapper.setScaleY(0f);
        listWrapper.setY(-h / 2);

        ObjectAnimator opacity = ViewPropertyObjectAnimator.animate(listWrapper)
                .alpha(1f)
                .get();

        ObjectAnimator scales = ViewPropertyObjectAnimator.animate(listWrapper)
                .scales(1f)
                .get();

        ObjectAnimator y = ViewPropertyObjectAnimator.animate(listWrapper)
                .y(0f)
                .get();


        AnimatorSet set = new AnimatorSet();
        set.play(opacity).with(scales).with(y);
        set.setDuration(200);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the final values even when the set ends without reaching them, so a later
                // closeList starts from a fully shown wrapper.
                listWrapper.setAlpha(1f);
                listWrapper.setScaleX(1f);
                listWrapper.setScaleY(1f);
                listWrapper.setY(0);
            }
        });
        set.start();
    }

    public void closeList() {
        if (listWrapperExpanded) {
            // The flags drop before the fade starts, which is what lets an openList during the
            // fade keep the list shown.
            listWrapperExpanded = listOpened = false;
            updateDescriptiveIcon(header);

            // Starts from full opacity and size, and unlike openList, y is not animated, so the
            // list fades and shrinks in place.
            listWrapper.setAlpha(1f);
            listWrapper.setScaleX(1f);
            listWrapper.setScaleY(1f);

            ObjectAnimator opacity = ViewPropertyObjectAnimator.animate(listWrapper)
                    .alpha(0f)
                    .get();

            ObjectAnimator scales = ViewPropertyObjectAnimator.animate(listWrapper)
                    .scales(0f)
                    .get();

            AnimatorSet set = new AnimatorSet();
            set.play(opacity).with(scales);
            set.setDuration(200);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restores full alpha and scale before hiding, so the wrapper never stays
                    // invisible while its visibility is still VISIBLE.
                    listWrapper.setAlpha(1f);
                    listWrapper.setScaleX(1f);
                    listWrapper.setScaleY(1f);
                    // a list reopened during the fade stays shown
                    if (!listWrapperExpanded) {
                        listWrapper.setVisibility(View.GONE);
                    }
                }
            });
            set.start();
        }
    }

    @Override
    protected void zoomOrSelectPin() {
        // The first activation moves the camera to the pins and opens the list when the camera
        // arrives. Later activations only reselect the pin and restore the list.
        if (this.initialActivation) {
            this.initialActivation = false;
            this.map.animateCameraTo(this.pins, new MapAnimationCallback() {
                @Override
                public void onFinish() {
                    // The page may have been left while the camera moved, so the list opens only
                    // if this page is still active.
                    if (!active) {
                        return;
                    }
                    openList();
                }
            });
        } else {
            // Looks up the pin in the current set that is similar to the previously selected one
            // and selects it at the saved zoom, and the list reopens only if it was open before.
            this.selectMarker(pins.findPinBySimilarPin(selectedPin), lastZoom);
            if (listOpened) {
                openListIfClosed();
            }
        }
    }


    protected int getHeaderViewId() {
        return R.layout.toolbar_header_one_line;
    }
}
