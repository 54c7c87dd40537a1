package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

/**
 * Stand-in for the uni-app runtime's base of native components: the host creates the view when a
 * page first places the component, and forwards the activity's lifecycle.
 */
public abstract class UniComponent<T extends View> {

    private final UniSDKInstance instance;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        this.instance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    public T createView() {
        return initComponentHostView(instance.getContext());
    }

    public Context getContext() {
        return instance.getContext();
    }

    public void fireEvent(String type) {
        if (instance.eventListener != null) {
            instance.eventListener.onComponentEvent(this, type);
        }
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }
}
