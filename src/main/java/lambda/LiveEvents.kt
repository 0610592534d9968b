package lambda

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/** A LiveData for one-shot events: each value set is delivered once, not again after a configuration change. */
open class SingleLiveEvent<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // One pending flag serves all observers: the first observer to receive a value consumes
        // it, and the others skip it.
        super.observe(owner) { value -> if (pending.compareAndSet(true, false)) observer.onChanged(value) }
    }

    override fun setValue(value: T) {
        // The flag is set before super so that the dispatched observer sees it as pending.
        pending.set(true)
        super.setValue(value)
    }

    /**
     * postValue later calls the overridden setValue on the main thread, so posted values are also
     * delivered once.
     */
    fun publish(value: T) = postValue(value)
}

typealias EventLiveData<T> = SingleLiveEvent<T>
typealias PostableLiveData<T> = MutableLiveData<T>
typealias StateLiveData<T> = MutableLiveData<T>

/** Observes a LiveData of events (a [SingleLiveEvent] hands each one over once). */
fun <T> LiveData<T>.observeEvent(owner: LifecycleOwner, observer: Observer<in T>) = observe(owner, observer)
