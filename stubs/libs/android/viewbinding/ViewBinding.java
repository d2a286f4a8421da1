// Stand-in for the viewbinding library's ViewBinding interface, which the served data binding
// runtime's ViewDataBinding implements (its public getRoot() fulfils it).
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
