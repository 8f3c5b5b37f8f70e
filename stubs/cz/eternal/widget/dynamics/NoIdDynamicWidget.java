// Stand-in for the maker's cz.eternal library: a DynamicWidget without an id of its own.
package cz.eternal.widget.dynamics;

public abstract class NoIdDynamicWidget<VH extends ViewHolder> extends DynamicWidget<VH> {

    public NoIdDynamicWidget() {
        super(-1);
    }
}
