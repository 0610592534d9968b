package com.daltaza.presentation.ui.experience.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import lambda.ExperienceIdService
import lambda.ExperienceRepository
import lambda.ExperienceState
import lambda.IsBiometricEnableUseCase
import lambda.SingleLiveEvent
import lambda.SkillsUseCase
import lambda.TitleService
import lambda.toUserMessage

/**
 * The use case arrives through the constructor, while the repository, services and skills use case
 * are built here, so only the biometric check can be swapped from outside.
 */
class ExperienceViewModel(private val isBiometricEnableUseCase: IsBiometricEnableUseCase) : ViewModel() {

    // Repository
    private val repository = ExperienceRepository()

    // Services
    private val titleManager = TitleService()
    private val idManager = ExperienceIdService()

    // UseCases
    private val useCase = SkillsUseCase()

    // LiveData
    val experienceState = SingleLiveEvent<ExperienceState>()
    var title: String = ""
        private set
    private val _skillsLiveData = MutableLiveData<Any?>()
    val skillsLiveData: LiveData<Any?> get() = _skillsLiveData
    private val _biometricState = MutableLiveData<Boolean>()
    val biometricState: LiveData<Boolean> get() = _biometricState

    // The running experience collection, cancelled when another id arrives
    private var experienceJob: Job? = null

    /**
     * Each call cancels the previous collection before starting its own in viewModelScope, so only
     * the latest id writes to experienceState.
     */
    private fun loadExperience(experienceId: Long) {
        // Start loading
        experienceState.value = ExperienceState(isLoading = true)

        // Collect the experience flow, set state on emit, set an error state when the flow fails
        experienceJob?.cancel()
        experienceJob = repository.observeExperience(experienceId)
            .onEach { experienceState.value = ExperienceState(isLoading = false, experience = it) }
            .catch { experienceState.value = ExperienceState(isLoading = false, error = it.toUserMessage()) }
            .launchIn(viewModelScope)
    }

    /**
     * Retrieve the title for the current page.
     */
    fun refreshTitle() {
        title = titleManager.getTitle()
    }

    /**
     * Observes the experience ids and calls [ExperienceViewModel.loadExperience]
     * to retrieve the experience for each one.
     */
    fun observeExperienceIds() {
        // Every emitted id starts a new experience collection in place of the previous one.
        idManager.getIds().onEach { loadExperience(it) }.launchIn(viewModelScope)
    }

    fun checkBiometricEnabled() {
        viewModelScope.launch {
            // The result is written on the scope's dispatcher, so observers see it on the main
            // thread; an exception from isEnabled is not caught here.
            _biometricState.value = isBiometricEnableUseCase.isEnabled()
        }
    }

    fun loadSkills() {
        viewModelScope.launch {
            // Any value, including null, is published unchanged to skillsLiveData.
            _skillsLiveData.value = useCase.load()
        }
    }
}
