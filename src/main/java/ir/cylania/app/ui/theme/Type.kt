/*
 * Defines the app's type scale on the bundled YekanBakh font files. Display styles reuse
 * Material's default metrics with only the font swapped, while every other style sets its own
 * size, weight and line height.
 */
package ir.cylania.app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import ir.cylania.app.R

/**
 * Medium and SemiBold both load the semibold file, so text asking for either weight looks the
 * same. Other weights are matched by Compose to the nearest listed face.
 */
private val YekanBakh = FontFamily(
    Font(R.font.yekan_bakh_regular, weight = FontWeight.Normal),
    Font(R.font.yekan_bakh_semibold, weight = FontWeight.Medium),
    Font(R.font.yekan_bakh_semibold, weight = FontWeight.SemiBold),
    Font(R.font.yekan_bakh_bold, weight = FontWeight.Bold)
)

/**
 * Stock Material 3 styles, used only as the base for the three display styles so they keep default
 * sizes and line heights.
 */
private val MaterialTypography = Typography()

/**
 * Headline through label styles are new TextStyles, so they drop stock extras such as letter
 * spacing. bodySmall and labelSmall set no weight and render at normal weight.
 */
val CylaniaTypography = Typography(
    displayLarge = MaterialTypography.displayLarge.copy(fontFamily = YekanBakh),
    displayMedium = MaterialTypography.displayMedium.copy(fontFamily = YekanBakh),
    displaySmall = MaterialTypography.displaySmall.copy(fontFamily = YekanBakh),

    headlineLarge = TextStyle(fontSize = 28.sp, fontWeight = FontWeight.Bold, fontFamily = YekanBakh, lineHeight = 38.sp),
    headlineMedium = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = YekanBakh, lineHeight = 32.sp),
    headlineSmall = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = YekanBakh, lineHeight = 30.sp),
    titleLarge = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = YekanBakh, lineHeight = 28.sp),
    titleMedium = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium, fontFamily = YekanBakh, lineHeight = 24.sp),
    titleSmall = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = YekanBakh, lineHeight = 22.sp),
    bodyLarge = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Normal, fontFamily = YekanBakh, lineHeight = 24.sp),
    bodyMedium = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal, fontFamily = YekanBakh, lineHeight = 22.sp),
    bodySmall = TextStyle(fontSize = 12.sp, fontFamily = YekanBakh, lineHeight = 20.sp),
    labelLarge = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium, fontFamily = YekanBakh, lineHeight = 20.sp),
    labelMedium = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium, fontFamily = YekanBakh, lineHeight = 18.sp),
    labelSmall = TextStyle(fontSize = 11.sp, fontFamily = YekanBakh, lineHeight = 17.sp)
)
