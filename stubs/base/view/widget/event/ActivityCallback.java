// Stand-in for the outside library's marker interface that ActivityHolder implements.
package base.view.widget.event;

public interface ActivityCallback {
}
