package com.evdevex.bolddeskmobileSDK
