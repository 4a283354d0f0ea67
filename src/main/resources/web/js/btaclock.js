// BTA clock: shows the season that the mod adds to each world update
// (seasonName, dayInSeason, seasonProgress).
componentconstructors['btaclock'] = function(dynmap, configuration) {
	var element = $('<div/>')
		.addClass('btaclock')
		.appendTo(dynmap.options.container);

	$(dynmap).bind('worldupdated', function(event, update) {
		if (update.seasonName === undefined) {
			element.text('');
			return;
		}
		var progress = Math.round((update.seasonProgress || 0) * 100);
		element.text(update.seasonName + ', day ' + update.dayInSeason + ' (' + progress + '% through the season)');
	});
};
