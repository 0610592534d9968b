/*
 * Holds the awards screen state and the downloaded recognition file as two state flows, and
 * exposes both read-only. onEvent sends reload and refresh events through a single cancellable
 * fetchData job. That job checks connectivity, then pairs awards with the user's recognitions,
 * then joins the result with the profile before writing it all into awardsState. Downloads run in
 * separate coroutines and write each file into downloadState, but their errors land in
 * awardsState.
 */
package com.daltaza.presentation.fragment.profile_module.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.daltaza.presentation.fragment.profile_module.get_awards.GetAwardsEvent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import lambda.AppError
import lambda.AppException
import lambda.Award
import lambda.AwardsRepository
import lambda.AwardsState
import lambda.DownloadState
import lambda.NetworkChecker
import lambda.ProfileRepository
import lambda.RecognitionDownloader
import lambda.RecognitionRepository

class GetAwardsViewModel : ViewModel() {

    private val awardsStateFlow = MutableStateFlow(AwardsState())
    private val downloadStateFlow = MutableStateFlow(DownloadState())

    val awardsState: StateFlow<AwardsState> = awardsStateFlow.asStateFlow()
    val downloadState: StateFlow<DownloadState> = downloadStateFlow.asStateFlow()

    private val awardsRepository = AwardsRepository()
    private val recognitionRepository = RecognitionRepository()
    private val profileRepository = ProfileRepository()
    private val recognitionDownloader = RecognitionDownloader()

    var recognitionName = ""
    /**
     * Read here as the fetch flag for ReloadAwards, but never written by this class.
     */
    var firstLoad = true
    // The running load: a newer one cancels it, so an older user's or flag's results never land last.
    private var fetchJob: Job? = null

    fun onEvent(event: GetAwardsEvent) = when(event) {
        GetAwardsEvent.DismissRecognition -> {
            downloadStateFlow.value = DownloadState(null)
        }
        is GetAwardsEvent.DownloadRecognition -> {
            // Downloads are not kept in fetchJob, so reloads never cancel them and several can run
            // at once.
            viewModelScope.launch {
                downloadRecognition(event.recognitionId, event.name)
            }
        }
        GetAwardsEvent.RefreshAwards -> {
            // Loading is set synchronously, before the coroutine starts, so the view shows it at
            // once.
            awardsStateFlow.update { it.copy(isLoading = true) }
            fetchJob?.cancel()
            fetchJob = viewModelScope.launch {
                // Refresh reuses the id that the last fetchData wrote into state; before any load
                // that is AwardsState's default id.
                fetchData(awardsState.value.id, true)
            }
        }
        is GetAwardsEvent.ReloadAwards -> {
            awardsStateFlow.update { it.copy(isLoading = true) }
            fetchJob?.cancel()
            fetchJob = viewModelScope.launch {
                fetchData(event.userId, firstLoad)
            }
        }
    }

    /**
     * Each emitted file replaces downloadState; a failure sets error and clears isLoading on
     * awardsState instead.
     */
    private suspend fun downloadRecognition(recognitionId: Long, name: String) {
        recognitionDownloader
            .download(recognitionId, name)
            .catch { throwable ->
                awardsStateFlow.update {
                    it.copy(
                        isLoading = false,
                        error = throwable
                    )
                }
            }
            .collect { file ->
                downloadStateFlow.value = DownloadState(file)
            }
    }

    private suspend fun fetchData(
        userId: Long,
        fetch: Boolean
    ) {
        try {
            // Being offline throws before any flow is built; the outer catch stores it with an
            // empty awards list.
            if (!NetworkChecker.isConnected()) throw AppException.NetworkException(
                AppError.NO_CONNECTION,
                "No connection",
                null
            )

            // combine waits until both flows have emitted once, then re-runs on each new emission
            // using the latest value of each. Recognitions are stored even when the pairing yields
            // nothing.
            val combinedAwardsAndRecognitions = combine(
                awardsRepository.load(fetch),
                recognitionRepository.load(userId, fetch)
            ) { awards, recognitions ->
                awardsStateFlow.update { it.copy(recognitions = recognitions) }
                // Pairs each recognition with the first active award of the same type
                val list = if (awards.isNotEmpty() && recognitions.isNotEmpty())
                    recognitions.mapNotNull { model ->
                        awards.firstOrNull {
                            // For example, a recognition of typeId 3 with awards [typeId 3 status
                            // 0, typeId 3 status 1 count 2] pairs with the second award;
                            // recognitions without a match are dropped.
                            it.typeId == model.typeId && it.status == 1 && it.count != 0
                        }?.let { Award.create(it, model) }
                    } else emptyList()
                return@combine list.apply {
                    // Only a one-item list is changed to rank -1; longer lists keep the rank
                    // Award.create gave them.
                    if (list.size == 1) list[0].rank = -1
                }
            }

            // The rest of the state is written only after both the paired list and the profile have each emitted
            // once; later emissions from either rewrite it.
            combine(combinedAwardsAndRecognitions, profileRepository.load(fetch)) { awards, profile ->
                awardsStateFlow.update {
                    it.copy(
                        id = userId,
                        awards = awards,
                        isLoading = false,
                        error = null,
                        profile = profile,
                    )
                }
            }.catch { throwable ->
                awardsStateFlow.update { it.copy(id = userId, isLoading = false, error = throwable) }
            }.collect()
        } catch (ex: Throwable) {
            // Rethrowing lets a cancelled load stop without writing an error over the state of the
            // newer load.
            if (ex is CancellationException) throw ex
            awardsStateFlow.update {
                it.copy(
                    id = userId,
                    awards = emptyList(),
                    isLoading = false,
                    error = ex
                )
            }
        }
    }
}
