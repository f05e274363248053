/*
 * Provides the app's shared Compose building blocks: cards, buttons, headings, a hero banner, the
 * brand row, a step indicator, selectable tiles and two digit-conversion helpers for strings.
 * Every composable takes its colors from the theme constants and keeps no state of its own, so
 * selection, the current step and loading state all come from the caller. Click handling is passed
 * in as lambdas and only invoked, never stored. The step indicator relies on the digit helper to
 * show step numbers.
 */
package ir.cylania.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.cylania.app.ui.theme.CylaniaBlue
import ir.cylania.app.ui.theme.CylaniaBorder
import ir.cylania.app.ui.theme.CylaniaSurfaceVariant
import ir.cylania.app.ui.theme.CylaniaText
import ir.cylania.app.ui.theme.CylaniaTextMuted

/**
 * The caller's modifier comes first and fillMaxWidth is appended to it, so a card always spans its
 * parent's width. Children run in a ColumnScope with 16dp padding and a 12dp gap between each
 * pair.
 */
@Composable fun MinimalCard(modifier: Modifier=Modifier, content: @Composable ColumnScope.() -> Unit) { Surface(modifier.fillMaxWidth(), RoundedCornerShape(18.dp), Color.White, border=BorderStroke(1.dp, CylaniaBorder)) { Column(Modifier.padding(16.dp), verticalArrangement=Arrangement.spacedBy(12.dp), content=content) } }
/**
 * While loading is true the button stays visible but cannot be clicked, even if enabled is true.
 */
@Composable fun MinimalPrimaryButton(text:String, onClick:()->Unit, modifier:Modifier=Modifier, enabled:Boolean=true, loading:Boolean=false, icon: ImageVector?=null) {
    Button(onClick=onClick, modifier.fillMaxWidth().heightIn(min=50.dp), enabled=enabled && !loading, shape=RoundedCornerShape(12.dp), colors=ButtonDefaults.buttonColors(containerColor=CylaniaBlue, contentColor=Color.White)) {
        // The spinner takes the icon's slot, so an icon is drawn only when loading is false; both
        // branches add the same 8dp spacer, so the label starts at the same place in either state.
        if(loading) { CircularProgressIndicator(Modifier.size(18.dp), strokeWidth=2.dp, color=CylaniaTextMuted); Spacer(Modifier.width(8.dp)) } else if(icon != null) { Icon(icon, null, Modifier.size(19.dp)); Spacer(Modifier.width(8.dp)) }
        Text(text, textAlign=TextAlign.Center, style=MaterialTheme.typography.labelLarge)
    }
}
/**
 * The title's weight(1f) takes all the spare width, which pushes the optional action to the far
 * end of the row. No action is drawn when actionText is null, and onActionClick then goes unused.
 */
@Composable fun MinimalSectionHeading(title:String, actionText:String?=null, onActionClick:()->Unit={}) { Row(Modifier.fillMaxWidth(), verticalAlignment=Alignment.CenterVertically, horizontalArrangement=Arrangement.Start) { Text(title, Modifier.weight(1f), fontWeight=FontWeight.Bold, style=MaterialTheme.typography.titleSmall); if(actionText != null) TextButton(onActionClick) { Text(actionText, style=MaterialTheme.typography.labelMedium); Spacer(Modifier.width(4.dp)); Icon(Icons.Outlined.ArrowBack,null,Modifier.size(15.dp)) } } }
/**
 * The Canvas uses matchParentSize, so its size comes from the text column. All coordinates are
 * fractions of that size. The curve starts at 1.16 × height, below the bottom edge, so it enters
 * from outside. The same path is drawn twice: first as a wide, faint band, then as a thin dashed
 * line on top. The dot marks the path's end point; for a 300×200 box that point is (33, 48). The
 * button only forwards to onNewRequest.
 */
@Composable fun MinimalHero(onNewRequest:()->Unit) { Surface(shape=RoundedCornerShape(20.dp), color=CylaniaBlue) { Box(Modifier.fillMaxWidth(), contentAlignment=Alignment.TopStart) { Canvas(Modifier.matchParentSize()) { val p=Path(); p.moveTo(size.width*.2f,size.height*1.16f); p.cubicTo(-size.width*.12f,size.height*.53f,size.width*.46f,size.height*.72f,size.width*.17f,size.height*.42f); p.lineTo(size.width*.11f,size.height*.24f); drawPath(p,Color.White.copy(alpha=.13f),style=Stroke(25.dp.toPx())); drawPath(p,Color.White.copy(alpha=.27f),style=Stroke(1.5.dp.toPx(),pathEffect=PathEffect.dashPathEffect(floatArrayOf(8.dp.toPx(),8.dp.toPx())))); drawCircle(Color.White.copy(alpha=.3f),5.dp.toPx(),Offset(size.width*.11f,size.height*.24f)) }; Column(Modifier.fillMaxWidth().padding(20.dp), verticalArrangement=Arrangement.spacedBy(12.dp)) { Text("سفر بعدی شما،\nبا راه‌یار.", color=Color.White, style=MaterialTheme.typography.headlineLarge); Text("درخواست سرویس را ثبت کنید؛\nسرویس‌دهنده‌ها با شما تماس می‌گیرند.", color=Color.White.copy(alpha=.9f), style=MaterialTheme.typography.bodySmall); Button(onClick=onNewRequest, Modifier.heightIn(min=48.dp), shape=RoundedCornerShape(12.dp), colors=ButtonDefaults.buttonColors(containerColor=Color.White, contentColor=CylaniaBlue)) { Icon(Icons.Outlined.ArrowBack,null,Modifier.size(16.dp)); Spacer(Modifier.width(7.dp)); Text("به‌زودی: شروع درخواست", style=MaterialTheme.typography.labelLarge) } } } } }
/**
 * compact only changes the logo size, 38dp instead of 46dp; the text beside it is the same in both
 * cases.
 */
@Composable fun MinimalBrand(compact:Boolean=false) { Row(verticalAlignment=Alignment.CenterVertically, horizontalArrangement=Arrangement.spacedBy(9.dp)) { Image(painterResource(R.drawable.logo), "لوگوی راه‌یار", Modifier.size(if(compact) 38.dp else 46.dp)); Column(verticalArrangement=Arrangement.Top, horizontalAlignment=Alignment.Start) { Text("راه‌یار", color=CylaniaText, style=MaterialTheme.typography.titleLarge); Text("همراه مسیرهای شما", color=CylaniaTextMuted, style=MaterialTheme.typography.labelSmall) } } }
/**
 * Each step is in one of three states relative to currentStep: earlier steps show a check, the
 * current step shows its 1-based number in white with a bold blue label, and later steps show a
 * muted number. The circle is blue for index ≤ currentStep. With three labels and currentStep = 1,
 * this gives check, "2" and "3". Dividers sit only between steps, so n steps share width in the
 * ratio 1 per step plus 0.25 per divider. A negative currentStep shows every step as pending; a
 * value at or past the last index shows every step checked.
 */
@Composable fun MinimalSteps(labels:List<String>, currentStep:Int) { Row(Modifier.fillMaxWidth(), verticalAlignment=Alignment.CenterVertically, horizontalArrangement=Arrangement.Start) { labels.forEachIndexed { index,label -> if(index>0) Divider(Modifier.weight(.25f).padding(horizontal=4.dp), color=CylaniaBorder); Row(Modifier.weight(1f), verticalAlignment=Alignment.CenterVertically, horizontalArrangement=Arrangement.spacedBy(5.dp)) { Surface(Modifier.size(24.dp), CircleShape, color=if(index<=currentStep) CylaniaBlue else CylaniaSurfaceVariant) { Box(contentAlignment=Alignment.Center) { if(index<currentStep) Icon(Icons.Outlined.Check,null,Modifier.size(15.dp),tint=Color.White) else Text((index+1).toString().toPersianDigits(),color=if(index==currentStep)Color.White else CylaniaTextMuted,fontSize=11.sp) } }; Text(label,color=if(index==currentStep)CylaniaBlue else CylaniaTextMuted,fontWeight=if(index==currentStep)FontWeight.Bold else FontWeight.Normal,style=MaterialTheme.typography.labelSmall) } } } }
/**
 * The clip comes before selectable so the touch feedback stays inside the rounded corners.
 * Role.RadioButton reports the tile as one choice in a group, but exclusivity is up to the caller
 * through selected. Selection only switches the fill and the border color; the subtitle line is
 * omitted when it is null.
 */
@Composable fun MinimalVehicleTile(title:String, icon:ImageVector, selected:Boolean, onClick:()->Unit, modifier:Modifier=Modifier, subtitle:String?=null) { Surface(modifier.clip(RoundedCornerShape(14.dp)).selectable(selected,onClick=onClick,role=Role.RadioButton), RoundedCornerShape(14.dp), if(selected) CylaniaSurfaceVariant else Color.White, border=BorderStroke(1.dp, if(selected) CylaniaBlue else CylaniaBorder)) { Column(Modifier.heightIn(min=86.dp).padding(horizontal=6.dp,vertical=13.dp), horizontalAlignment=Alignment.CenterHorizontally, verticalArrangement=Arrangement.spacedBy(7.dp)) { Icon(icon,null,Modifier.size(30.dp),tint=CylaniaBlue); Text(title,fontWeight=FontWeight.Bold,style=MaterialTheme.typography.labelMedium,textAlign=TextAlign.Center); if(subtitle!=null) Text(subtitle,color=CylaniaTextMuted,style=MaterialTheme.typography.labelSmall,textAlign=TextAlign.Center) } } }
// Shifts ASCII digits to Extended Arabic-Indic (Persian) digits
fun String.toPersianDigits()=map{if(it in '0'..'9') it+1728 else it}.joinToString("")
/**
 * Turns every Unicode decimal digit into its ASCII form, using the digit's numeric value; other
 * characters pass through. This reverses toPersianDigits: '۷' gives 7, which becomes '7', and
 * "۱۲a" becomes "12a". ASCII digits map to themselves.
 */
fun String.normalizedDigits(): String = map { if (it.isDigit()) it.digitToInt().digitToChar() else it }.joinToString("")
