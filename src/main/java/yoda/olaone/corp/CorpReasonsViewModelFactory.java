/*
 * Supplies CorpReasonsViewModel instances to ViewModelProvider, always building a new one with no
 * arguments, whatever model class is requested.
 */
package yoda.olaone.corp;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import yoda.rearch.corp.CorpReasonsViewModel;

public final class CorpReasonsViewModelFactory implements ViewModelProvider.Factory {
    CorpReasonsViewModelFactory() {
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new CorpReasonsViewModel();
    }
}
