package androidx.databinding

/**
 * The app's root mapper, which the data-binding runtime asks for every layout.
 */
class DataBinderMapperImpl : MergedDataBinderMapper() {
    init {
        addMapper(com.talratro.landlordgo.DataBinderMapperImpl())
    }
}
