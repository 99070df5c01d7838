// Replaces HasViews of the served androidannotations-api 3.3.2 (org.androidannotations.api.view),
// which declares View findViewById(int): since API 26 Activity and Dialog declare
// <T extends View> T findViewById(int), which does not implement that, so no generated activity
// would compile against this SDK. Same method, in the generic form; the same in bytecode.
package org.androidannotations.api.view;

import android.view.View;

public interface HasViews {

    <T extends View> T findViewById(int id);
}
