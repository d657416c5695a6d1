(function () {
    if (window.__hawk_browser__) {
        return;
    }
    var pausedVideos = [];
    window.__hawk_browser__ = {
        pause: function () {
            var videos = document.getElementsByTagName('video');
            pausedVideos = [];
            for (var i = 0; i < videos.length; i++) {
                if (!videos[i].paused) {
                    videos[i].pause();
                    pausedVideos.push(videos[i]);
                }
            }
        },
        play: function () {
            for (var i = 0; i < pausedVideos.length; i++) {
                pausedVideos[i].play();
            }
            pausedVideos = [];
        }
    };
})();
