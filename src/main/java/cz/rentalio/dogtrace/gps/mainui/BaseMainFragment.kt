package cz.rentalio.dogtrace.gps.mainui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import kotlin.reflect.KProperty

abstract class BaseMainFragment(val layout: Int) : Fragment() {

    private lateinit var root: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = inflater.inflate(layout, container, false)

        // Runs after root is assigned, so view lookups in subclasses work here. This is the
        // no-argument hook, not Fragment.onCreate(Bundle).
        onCreate()

        return root
    }

    abstract fun onCreate()

    fun <T : View> id(id: Int) = FindViewDelegate<T>(id)

    inner class FindViewDelegate<T : View>(val id: Int) {
        private var view: View? = null
        private var viewRoot: View? = null

        // The view is looked up on first read and cached until the fragment's view is
        // recreated. Reading it before onCreateView throws, because root is still unset.
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return if (view != null && viewRoot === root) {
                view as T
            } else {
                viewRoot = root
                view = findViewById<T>(id)
                view as T
            }
        }
    }

    fun <T : View> findViewById(id: Int): T {
        // A missing id fails here with an exception instead of returning null.
        val view: View = root.findViewById(id)
        return view as T
    }
}
