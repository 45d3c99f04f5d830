// Stand-in for android.arch.lifecycle.ViewModelProvider: one model per class in its owner's store.
package android.arch.lifecycle;

import java.util.Map;

public class ViewModelProvider {
    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    private final Map<String, ViewModel> mStore;
    private final Factory mFactory;

    ViewModelProvider(Map<String, ViewModel> store, Factory factory) {
        mStore = store;
        mFactory = factory;
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(Class<T> modelClass) {
        // A local or anonymous class, which has no canonical name, is accepted here, while the
        // library throws IllegalArgumentException.
        String key = "android.arch.lifecycle.ViewModelProvider.DefaultKey:" + modelClass.getCanonicalName();
        ViewModel model = mStore.get(key);
        if (!modelClass.isInstance(model)) {
            model = mFactory.create(modelClass);
            mStore.put(key, model);
        }
        return (T) model;
    }
}
