// Stand-in for ChiliPhotoPicker's set-up call (lv.chi.photopicker.ChiliPhotoPicker.init), which no
// registry here serves: it keeps the loader that draws the grid cells and the FileProvider
// authority the host app declares.
package photopicker

object PhotoPickerConfig {
    lateinit var imageLoader: ImageLoader
        private set

    lateinit var authority: String
        private set

    fun setup(loader: ImageLoader, authority: String) {
        imageLoader = loader
        this.authority = authority
    }
}
