/*
 * Creates MyRidesViewModel instances around one MyRidesRepository. The factory builds that
 * repository once, from a MyRidesApi service made by BookingRepository, and every view model it
 * creates shares it.
 */
package yoda.rearch.myrides.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.myrides.MyRidesApi;
import yoda.rearch.myrides.MyRidesRepository;

public class MyRidesViewModelFactory implements ViewModelProvider.Factory {
  private MyRidesRepository repository;

  public MyRidesViewModelFactory() {
    repository = new MyRidesRepository(BookingRepository.getInstance().createService(MyRidesApi.class));
  }

  @NonNull
  @Override
  public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
    // modelClass is ignored, so the unchecked cast always yields a MyRidesViewModel.
    return (T) new MyRidesViewModel(repository);
  }
}
