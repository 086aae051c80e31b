package br.com.pelretra.guardianrefactor.utils.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.core.graphics.drawable.toBitmap
import br.com.pelretra.guardianrefactor.databinding.ViewSensorPictureBinding
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues

/**
 * Componente customizado para exibir fotos dos sensores, sejam elas fotos de câmeras, eventos ou etc
 *
 * Ao inflar o layout deve informar ao componente as ações para compartilhar, salvar e recarregar a imagem. Essas ações devem ser preenchidas
 * usando o método setupListeners()
 */
class SensorPictureView : FrameLayout {

    /**
     * Each listener is called with the picture involved, or null when there is none.
     */
    private lateinit var binding: ViewSensorPictureBinding
    private var shareListener: ((picture: Bitmap?) -> Unit)? = null
    private var downloadListener: ((picture: Bitmap?) -> Unit)? = null
    private var tryAgainListener: ((picture: Bitmap?) -> Unit)? = null

    /**
     * Inicializa uma nova instancia de SensorPictureView informando o [context] em que é executado
     */
    constructor(context: Context) : this(context, null)

    /**
     * Inicializa uma nova instância de SensorPictureView informando o [context] e os [attrs] opcionais em que a view é executada
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Inicializa uma nova instancia de SensorPictureView informando o [context] e o [defStyleAttr] opcional em que a view é executada
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Every constructor ends up here, so the layout is inflated once and attached to this
        // view.
        binding = ViewSensorPictureBinding.inflate(LayoutInflater.from(context), this, true)
        // The view starts in the loading state until one of the show methods is called.
        showLoadingPictureState()
        setupClickListeners()
    }

    /**
     * Permite ao componente compartilhar, salvar e recarregar uma foto
     *
     * @param onShare A foto que será compartilhada.
     *
     * @param onDownload A foto que será salva.
     *
     * @param onTryAgain A foto onde houve falha ao carrega. Pode ser passado null para uma tentativa sem uma foto específica
     */
    fun setupListeners(
        onShare: ((picture: Bitmap?) -> Unit)? = null,
        onDownload: ((picture: Bitmap?) -> Unit)? = null,
        onTryAgain: ((picture: Bitmap?) -> Unit)? = null
    ) {
        // All three are replaced on every call. A listener left out becomes null, and its button
        // then does nothing.
        shareListener = onShare
        downloadListener = onDownload
        tryAgainListener = onTryAgain
    }

    /**
     * Exibe o estado de carregamento
     */
    fun showLoadingPictureState() {
        // Each show method makes exactly one of loading, error and success visible and hides the
        // other two.
        binding.loadingView.visibility = View.VISIBLE
        binding.sensorPictureErrorGroup.visibility = View.GONE
        binding.sensorPictureSuccessGroup.visibility = View.GONE
    }

    /**
     * Exibe o estado de tentar novamente
     * @param errorMessageRes A mensagem que será exibida na tentativa de carregar a imagem
     */
    fun showTryAgainState(@StringRes errorMessageRes: Int) {
        binding.loadingView.visibility = View.GONE
        binding.sensorPictureErrorGroup.visibility = View.VISIBLE
        binding.sensorPictureSuccessGroup.visibility = View.GONE

        binding.sensorPictureErrorText.setText(errorMessageRes)
    }

    /**
     * Exibe a imagem
     *
     * @param image a foto
     * @param index um valor usado para definir o contentDescription de alguns elementos da view
     */
    fun showSensorPicture(image: Bitmap, index: Int) {
        binding.loadingView.visibility = View.GONE
        binding.sensorPictureErrorGroup.visibility = View.GONE
        binding.sensorPictureSuccessGroup.visibility = View.VISIBLE

        binding.sensorPictureImage.setImageBitmap(image)

        // The index goes into the content ids, so several pictures on one screen get distinct ids
        // for each button.
        ContentDescriptionValues.setContentId(binding.shareButton, "SENSOR_PICTURE_SHARE", index.toString())
        ContentDescriptionValues.setContentId(binding.downloadButton, "SENSOR_PICTURE_DOWNLOAD", index.toString())
        ContentDescriptionValues.setContentId(binding.reloadButton, "SENSOR_PICTURE_RELOAD", index.toString())
    }

    private fun setupClickListeners() {
        binding.tryAgainButton.setOnClickListener {
            // The error state has no picture, so try-again passes null.
            tryAgainListener?.invoke(null)
        }

        binding.shareButton.setOnClickListener {
            // Share, download and reload pass the drawable currently shown, converted to a Bitmap.
            shareListener?.invoke(binding.sensorPictureImage.drawable.toBitmap())
        }

        binding.downloadButton.setOnClickListener {
            downloadListener?.invoke(binding.sensorPictureImage.drawable.toBitmap())
        }

        binding.reloadButton.setOnClickListener {
            tryAgainListener?.invoke(binding.sensorPictureImage.drawable.toBitmap())
        }
    }
}
