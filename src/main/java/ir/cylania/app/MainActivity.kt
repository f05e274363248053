package ir.cylania.app

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.fragment.app.FragmentActivity
import ir.cylania.app.ui.theme.CylaniaTheme

class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole composable tree sits inside CylaniaTheme, so every screen reads the same theme
        // values.
        setContent {
            CylaniaTheme {
                CylaniaRoot()
            }
        }
    }
}
