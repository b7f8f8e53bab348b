/*
 * Constructed once, its constructor adds one child mapper, and the merged base class then asks
 * each added mapper for a layout's binding.
 */
package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil creates on first use. It merges this app's mapper,
 * which in turn brings in the binding adapters library's mapper through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.altero.pugpigbolt.DataBinderMapperImpl());
  }
}
