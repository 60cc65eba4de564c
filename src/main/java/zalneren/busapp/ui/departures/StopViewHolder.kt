/*
 * Binds the header row of a stop's departure list: the stop name, code and zone, a Street View
 * photo of the stop's location, and a tappable service-alert banner. The constructor sets
 * placeholder content and click handlers. Tapping the image opens the stop's timetable URL through
 * the adapter's main activity interface, and tapping the banner toggles alerts on the adapter's
 * model. Once the stop is loaded, bind refreshes the banner on every call, but it redraws the
 * name, detail and photo only on full binds with no payloads.
 */
package zalneren.busapp.ui.departures

import android.graphics.drawable.Drawable
import android.view.View

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget

import zalneren.busapp.common.R
import zalneren.busapp.databinding.ViewholderStopBinding
import zalneren.busapp.gtfs.Stop
import zalneren.busapp.gtfs.rt.Alert
import zalneren.busapp.metlink.MetlinkURLs
import zalneren.busapp.models.DepartureState
import zalneren.busapp.models.DeparturesViewType
import zalneren.busapp.utils.GlideApp
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog
import zalneren.util.resource.setTint

private val log: DBLog = LogConfig.GET_LOG(StopViewHolder::class.qualifiedName!!) ?: NoOpLog

class StopViewHolder(
    val binding: ViewholderStopBinding,
    adapter: StopDeparturesAdapter
) : StopDeparturesAdapter.DeparturesViewHolder<DeparturesViewType.Stop>(binding.root) {

    /**
     * Assigned in bind and read by the image click handler, which relies on bind having run first.
     */
    lateinit var state: DepartureState

    init {
        binding.stopImage.setOnClickListener {
            adapter.mainActivityInterface.showURL(
                MetlinkURLs.timetableURL(state.stopCode)
            )

        }

        binding.alertContainer.setOnClickListener {
            adapter.model.toggleAlerts()
        }

        // Placeholder content shown until bind receives a loaded stop.
        binding.stopImage.setImageResource(zalneren.busapp.R.drawable.ic_bus_blue)
        binding.stopName.text = itemView.context.getString(R.string.lbl_loading)
        binding.alertContainer.visibility = View.GONE
        binding.stopDetail.text = ""
    }

    override fun bind(data: DeparturesViewType.Stop, payloads: List<Any>) {
        this.state = data.state
        log.trace("bind() payloads:$payloads data:$data")

        // Stop.NO_STOP marks a state whose stop details have not arrived yet. Only the name
        // changes, to a loading label with the code, and everything else keeps its placeholders.
        if (data.state.stop == Stop.NO_STOP) {
            binding.stopName.text = "Loading ${data.state.stopCode} .."
            return
        }

        // Made visible here and hidden again below when there is no alert.
        binding.alertContainer.visibility = View.VISIBLE

        val notices = data.state.alerts

        // Only the first alert's severity decides the banner. An empty list gives null, which maps
        // to NONE and hides the banner.
        val alert = notices.firstOrNull()

        when (val severityLevel =
            alert?.severityLevel ?: Alert.SeverityLevel.NONE) {

            Alert.SeverityLevel.INFO, Alert.SeverityLevel.UNKNOWN_SEVERITY -> {
                binding.alertText.setText(R.string.lbl_service_alerts_info)
                binding.alertIcon.setTint(zalneren.busapp.R.color.colorAlertInfo)
                binding.alertIcon.setImageResource(zalneren.busapp.R.drawable.ic_info)
            }

            Alert.SeverityLevel.WARNING -> {
                binding.alertText.setText(R.string.lbl_service_alerts_warning)
                binding.alertIcon.setTint(zalneren.busapp.R.color.colorAlertWarning)
                binding.alertIcon.setImageResource(zalneren.busapp.R.drawable.ic_warning)
            }

            Alert.SeverityLevel.SEVERE -> {
                binding.alertText.setText(R.string.lbl_service_alerts_severe)
                binding.alertIcon.setTint(zalneren.busapp.R.color.colorAlertSevere)
                binding.alertIcon.setImageResource(zalneren.busapp.R.drawable.ic_error)
            }

            Alert.SeverityLevel.NONE -> {
                binding.alertContainer.visibility = View.GONE
            }
            else -> {
            }
        }

        // Replaces the severity text set above while alerts are expanded.
        if (data.state.showingAlerts) {
            binding.alertText.text = "Hide Alerts"
        }

        // A non-empty payload list means a partial update: only the banner is refreshed, and the
        // name, detail and image are left as they are.
        if (payloads.isNotEmpty())
            return


        binding.stopName.text = state.stop.name
        binding.stopDetail.text =
            itemView.context.getString(
                R.string.lbl_stop_detail,
                state.stopCode,
                state.stop.zoneID
            )

        // Each side is half an inch at the screen's density, because xdpi and ydpi are pixels per
        // inch. For example, an xdpi of 420 gives 210 pixels wide.
        val imageScale = 0.5
        val imageX: Int = (itemView.resources.displayMetrics.xdpi * imageScale).toInt()
        val imageY: Int = (itemView.resources.displayMetrics.ydpi * imageScale).toInt()

        log.trace("image dimensions: ${imageX}x${imageY}")

        // Requests a Street View image at the stop's latitude and longitude, at the size computed
        // above, with the key read from a string resource.
        val imageURL =
            "https://maps.googleapis.com/maps/api/streetview?size=${imageX}x${imageY}&location=${state.stop.latitude},${state.stop.longitude}&pitch=-0.76&key=" +
                    itemView.context.getString(R.string.google_street_view_key)

        // Reset to visible, because a failed load on a recycled holder may have hidden it.
        binding.stopImage.visibility = View.VISIBLE
        GlideApp.with(itemView.context)
            .load(imageURL)
            .transition(DrawableTransitionOptions.withCrossFade())
            .apply(RequestOptions.bitmapTransform(RoundedCorners(8)).also {
                // Glide shows this bus icon when the load model is null; a failed fetch is handled
                // separately in onLoadFailed.
                it.fallback(zalneren.busapp.R.drawable.ic_bus_blue)
            })
            .into(object : DrawableImageViewTarget(binding.stopImage) {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    // A failed fetch hides the image view entirely, so the error drawable set by
                    // super is never seen.
                    binding.stopImage.visibility = View.GONE
                }
            })
    }
}
