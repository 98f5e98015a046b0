package androidx.databinding;

/**
 * The app's mapper that DataBindingUtil loads by this name: it joins the app module's mapper, which
 * brings in the other modules' mappers through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.lorvinor.customer.DataBinderMapperImpl());
  }
}
