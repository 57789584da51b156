/*
 * Passes the activity's NavController and form flag to BoldDeskSDK, which stores them and runs any
 * waiting actions.
 */
package com.evdevex.bolddeskmobileSDK

import androidx.navigation.NavHostController

fun mainActivityOnCreateAction(navController: NavHostController,isMobile: Boolean){
    BoldDeskSDK.initNavController(navController,isMobile)


}
