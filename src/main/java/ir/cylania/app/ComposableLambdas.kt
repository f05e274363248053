/*
 * Holds ready-made composable content blocks as vals in nested objects: button labels, icons,
 * lazy-list items, a snackbar renderer and the app's themed root. Screens can pass the same lambda
 * instance into Material3 slots instead of building a new one at each call site. Each val's
 * function type matches the slot it fills: RowScope receivers for button content, LazyItemScope
 * receivers for lazy list items, plain () -> Unit for icon, title and text slots, and
 * (SnackbarData) -> Unit for a snackbar host. None of the values holds state. The only links
 * between them are supportIntro reading chatIcon and themedApp wrapping rootContent.
 */
package ir.cylania.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.ArrowForward
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ir.cylania.app.ui.theme.CylaniaBlue
import ir.cylania.app.ui.theme.CylaniaDanger
import ir.cylania.app.ui.theme.CylaniaSurfaceVariant
import ir.cylania.app.ui.theme.CylaniaText
import ir.cylania.app.ui.theme.CylaniaTextMuted
import ir.cylania.app.ui.theme.CylaniaTheme

// Shared stateless composable lambdas, grouped by the screen file that uses them. The name differs from the
// Compose compiler's own ComposableSingletons$<File>Kt classes, which would clash with these on the JVM.
internal object ComposableLambdas {
    object MinimalComponentsKt {
        /**
         * The explicit labelLarge style is the one Material3 buttons provide by default. The 10dp
         * spacer separates the label from the 18dp arrow.
         */
        val newRequestButtonContent: @Composable RowScope.() -> Unit = {
            Text(
                text = "ثبت درخواست جدید",
                style = MaterialTheme.typography.labelLarge,
            )
            Spacer(modifier = Modifier.width(10.dp))
            Icon(imageVector = Icons.Outlined.ArrowBack, contentDescription = null, modifier = Modifier.size(18.dp))
        }
    }
    object CylaniaAppKt {
        /**
         * Snackbar takes the message, action label and dismiss option from the data it is handed,
         * so this lambda only fixes colours and the 18dp corner radius.
         */
        val snackbarContent: @Composable (SnackbarData) -> Unit = { data: SnackbarData ->
            Snackbar(
                snackbarData = data,
                shape = RoundedCornerShape(18.dp),
                containerColor = Color.White,
                contentColor = CylaniaText,
                actionColor = CylaniaBlue,
                dismissActionContentColor = CylaniaTextMuted,
            )
        }

        val laterButtonText: @Composable RowScope.() -> Unit = {
            Text(text = "بعدا")
        }

        val confirmButtonText: @Composable RowScope.() -> Unit = {
            Text(text = "تایید")
        }

        /**
         * Unlike icons placed beside a text label, this icon has a content description, so screen
         * readers announce it.
         */
        val backIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.ArrowForward, contentDescription = "بازگشت", tint = CylaniaText)
        }

        /**
         * The icon's description is null because the text next to it already names the action.
         */
        val fingerprintLoginContent: @Composable RowScope.() -> Unit = {
            Icon(Icons.Filled.Fingerprint, contentDescription = null, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(8.dp))
            Text("ورود با اثر انگشت")
        }

        /**
         * labelMedium is one step smaller than the labelLarge that Material3 buttons apply to
         * unstyled text.
         */
        val resendButtonText: @Composable RowScope.() -> Unit = {
            Text(
                text = "ارسال مجدد",
                style = MaterialTheme.typography.labelMedium,
            )
        }

        val editPhoneButtonText: @Composable RowScope.() -> Unit = {
            Text(text = "ویرایش شماره همراه")
        }

        val accountIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.Person, contentDescription = "حساب من", tint = CylaniaBlue)
        }

        /**
         * This draws the same icon, with the same description and tint, as backIcon, but it is a
         * separate value, so a change to one does not reach the other.
         */
        val arrowIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.ArrowForward, contentDescription = "بازگشت", tint = CylaniaText)
        }

        /**
         * No progress value is passed, so the bar is indeterminate. The LazyItemScope receiver
         * lets it go straight into a lazy list item.
         */
        val progressItem: @Composable LazyItemScope.() -> Unit = {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = CylaniaBlue, trackColor = CylaniaSurfaceVariant)
        }

        val refreshIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.Refresh, contentDescription = "به\u200cروزرسانی درخواست\u200cها", tint = CylaniaBlue)
        }

        val clearFiltersButtonText: @Composable RowScope.() -> Unit = {
            Text(
                text = "پاک کردن فیلترها",
                style = MaterialTheme.typography.labelMedium,
            )
        }

        /**
         * Padding comes before size, so the glyph is 30dp with 18dp on each side, giving a 66dp
         * box (18 + 30 + 18). Inside supportIntro's CircleShape Surface, that box sets the
         * circle's diameter.
         */
        val chatIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.ChatBubbleOutline, contentDescription = null, modifier = Modifier.padding(18.dp).size(30.dp), tint = CylaniaBlue)
        }

        /**
         * chatIcon is read only when this lambda runs, after the object is fully initialised, so
         * the order in which the two values are declared does not matter.
         */
        val supportIntro: @Composable LazyItemScope.() -> Unit = {
            Column(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // chatIcon's () -> Unit type matches Surface's content parameter, so it is passed
                // without a wrapping lambda.
                Surface(shape = CircleShape, color = CylaniaSurfaceVariant, content = chatIcon)
                Text("کنار شما هستیم.", style = MaterialTheme.typography.headlineMedium)
                Text("پرسش یا مشکلتان را با ما در میان بگذارید.", color = CylaniaTextMuted, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
            }
        }

        val cancelButtonText: @Composable RowScope.() -> Unit = {
            Text(text = "انصراف")
        }

        val refreshSupportIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.Refresh, contentDescription = "به\u200cروزرسانی پاسخ\u200cهای پشتیبانی", tint = CylaniaBlue)
        }

        /**
         * This passes a heading and a body line to SectionCard as a single lazy-list item.
         */
        val noTicketsSection: @Composable LazyItemScope.() -> Unit = {
            SectionCard("هنوز تیکتی ثبت نکرده\u200cاید", "پیام\u200cها و پاسخ\u200cهای پشتیبانی را در این بخش می\u200cبینید.")
        }

        /**
         * The same padding-then-size pattern as chatIcon gives a 78dp box (20 + 38 + 20).
         */
        val personIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.Person, contentDescription = null, modifier = Modifier.padding(20.dp).size(38.dp), tint = CylaniaBlue)
        }

        /**
         * The icon tint and text colour are both set to CylaniaDanger explicitly, which overrides
         * whatever content colour the enclosing button provides.
         */
        val logoutButtonContent: @Composable RowScope.() -> Unit = {
            Icon(Icons.Filled.Logout, contentDescription = null, modifier = Modifier.size(18.dp), tint = CylaniaDanger)
            Spacer(Modifier.width(8.dp))
            Text("خروج از حساب", color = CylaniaDanger)
        }

        val logoutQuestion: @Composable () -> Unit = {
            Text("می\u200cخواهید از حساب راه\u200cیار خارج شوید؟")
        }

        /**
         * Like logoutQuestion, this is a plain () -> Unit, so it fits slots that take no RowScope
         * receiver.
         */
        val logoutTitle: @Composable () -> Unit = {
            Text("خروج از حساب")
        }

        val logoutText: @Composable RowScope.() -> Unit = {
            Text("خروج", color = CylaniaDanger)
        }

        /**
         * This has the same text as cancelButtonText, but the two are separate values, so a
         * wording change has to be made in each of them and in closeRequestCancelButtonText.
         */
        val logoutCancelButtonText: @Composable RowScope.() -> Unit = {
            Text(text = "انصراف")
        }

        /**
         * With no tint set, this icon follows the surrounding content colour, whereas backIcon
         * fixes it to CylaniaText.
         */
        val backArrowIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.ArrowForward, contentDescription = "بازگشت")
        }

        val originCitiesListText: @Composable RowScope.() -> Unit = {
            Text(
                text = "دریافت فهرست شهرها",
                style = MaterialTheme.typography.labelMedium,
            )
        }

        /**
         * This has the same text and style as originCitiesListText but is a separate value, so any
         * change has to be applied to both.
         */
        val destinationCitiesListText: @Composable RowScope.() -> Unit = {
            Text(
                text = "دریافت فهرست شهرها",
                style = MaterialTheme.typography.labelMedium,
            )
        }

        val backToPreviousText: @Composable RowScope.() -> Unit = {
            Text(text = "بازگشت به مرحله قبل")
        }

        /**
         * This shows the same word as closeText, but in CylaniaDanger and labelMedium, so the two
         * values are not interchangeable.
         */
        val closeLabel: @Composable RowScope.() -> Unit = {
            Text(
                text = "بستن",
                color = CylaniaDanger,
                style = MaterialTheme.typography.labelMedium,
            )
        }

        /**
         * Only the colour is set here, so the text style comes from the enclosing button.
         */
        val closeRequestButton: @Composable RowScope.() -> Unit = {
            Text(text = "بستن درخواست", color = CylaniaDanger)
        }

        val closeRequestCancelButtonText: @Composable RowScope.() -> Unit = {
            Text(text = "انصراف")
        }

        val closeText: @Composable RowScope.() -> Unit = {
            Text(text = "بستن")
        }

        /**
         * The size is set to 18dp and there is no tint, so this icon follows the surrounding
         * content colour.
         */
        val searchIcon: @Composable () -> Unit = {
            Icon(Icons.Filled.Search, contentDescription = null, modifier = Modifier.size(18.dp))
        }

        /**
         * Its type has no RowScope receiver, so unlike closeRequestButton it cannot be passed as
         * button content.
         */
        val closeRequestText: @Composable () -> Unit = {
            Text("بستن درخواست")
        }

        /**
         * This keeps Icon's default 24dp size and fixes the tint to CylaniaBlue, unlike
         * searchIcon.
         */
        val searchIconTinted: @Composable () -> Unit = {
            Icon(Icons.Filled.Search, contentDescription = null, tint = CylaniaBlue)
        }
    }
    object MainActivityKt {
        /**
         * Wrapping CylaniaRoot in a stored lambda lets themedApp hand it on as a value.
         */
        val rootContent: @Composable () -> Unit = { CylaniaRoot() }

        /**
         * rootContent is passed as CylaniaTheme's content, so everything CylaniaRoot draws sits
         * inside the theme.
         */
        val themedApp: @Composable () -> Unit = {
            CylaniaTheme(rootContent)
        }
    }
}
