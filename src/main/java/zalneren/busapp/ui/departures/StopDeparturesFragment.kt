/*
 * Shows the departures for one stop, named by the "stopCode" argument, as a list with
 * pull-to-refresh. A model for that stop is built lazily, and its state flow is pushed into the
 * adapter while the view is resumed. onResume asks the model to reload and onPause tells it to
 * stop loading, so fetching follows the fragment being in the foreground.
 */
package zalneren.busapp.ui.departures

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import zalneren.busapp.R
import zalneren.busapp.mainActivity
import zalneren.busapp.databinding.StopDeparturesBinding
import zalneren.busapp.models.AppModel
import zalneren.busapp.models.StopDeparturesModel
import zalneren.busapp.models.StopDeparturesModel.Companion.StopDeparturesModelFactory
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

/**
 * Falls back to NoOpLog when LogConfig returns null for this class name.
 */
private val log: DBLog = LogConfig.GET_LOG(StopDeparturesFragment::class.qualifiedName!!) ?: NoOpLog

class StopDeparturesFragment : Fragment() {
    private var _binding: StopDeparturesBinding? = null
    lateinit var adapter: StopDeparturesAdapter

    /**
     * Read on first use; it throws if the argument bundle or its "stopCode" entry is missing, so
     * the fragment must be created with that argument.
     */
    private val stopCode: String by lazy { requireArguments().getString("stopCode")!! }

    val model: StopDeparturesModel by lazy {
        StopDeparturesModelFactory(
            this,
            stopCode
        ).run {
            // The stop code is the key in this fragment's own ViewModelStore, so a fragment
            // recreated for the same stop gets its retained model back instead of a new one.
            ViewModelProvider(this@StopDeparturesFragment, this).get(stopCode, StopDeparturesModel::class.java)
        }
    }

    private val appModel: AppModel by activityViewModels()

    /**
     * Only valid between onCreateView and onDestroyView; reading it outside that span throws.
     */
    private val binding get() = _binding!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        log.info("onViewCreated(): $stopCode")

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        adapter = StopDeparturesAdapter(model, mainActivity)
        binding.recyclerView.adapter = adapter

        val colors = listOf(
            R.color.colorPrimaryBright,
            R.color.colorAccent,
            R.color.colorPrimaryLight
        ).map {
            ResourcesCompat.getColor(
                resources,
                it,
                requireActivity().theme
            )
        }.toIntArray()

        binding.swipeRefreshLayout.setColorSchemeColors(*colors)

        binding.swipeRefreshLayout.setOnRefreshListener {
            model.reloadDepartures(true)
            // Hides the spinner at once instead of waiting for the reload to finish.
            binding.swipeRefreshLayout.isRefreshing = false
        }

        // Collection pauses whenever the view is not resumed, and the scope ends with the view, so
        // the adapter only receives state while its list exists.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            // Clears the activity-wide error message once, before collection starts.
            appModel.errorMessage.value = null

            model.state.collect {
                adapter.setState(it)
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // refresh
        model.reloadDepartures()
    }

    override fun onPause() {
        super.onPause()
        log.dwarn("onPause() $stopCode")
        // Pairs with the reload in onResume, so loading stops once the fragment leaves the
        // foreground.
        model.stopLoading("Fragment paused stop:$stopCode")
    }

    override fun onStop() {
        super.onStop()
        log.dwarn("onStop() $stopCode")
    }

    override fun onDestroy() {
        log.dwarn("onDestroy() $stopCode")
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = StopDeparturesBinding.inflate(inflater, container, false).also {
        _binding = it
    }.root

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the destroyed view hierarchy is not kept alive by the fragment.
        _binding = null
    }
}
