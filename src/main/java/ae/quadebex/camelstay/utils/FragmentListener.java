/*
 * A single callback, showTabs, that an implementer uses to display its tabs.
 */
package ae.quadebex.camelstay.utils;

public interface FragmentListener {
    void showTabs();
}
