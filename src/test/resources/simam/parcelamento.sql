-- Parcelamento {B}+1 of entidade {E} on {Y}-{M}-25: it settles debt {B}+31 (launched on day 5, one
-- parcel of 100.00) and creates debt {B}+32, whose tributo took 6.00 of monetary update, 4.00 of
-- interest and 2.00 of fine. Ids are {B}+n.
INSERT INTO tribdebito (iddebito, entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, formacorrecao, datainclusao, datacontabilizacao, constituido, parcelado, reparcelado, idparcelamento) VALUES
  ({B} + 31, {E}, {Y}, 1, {B}, 1, 31, {B}, DATE '{Y}-{M}-05', DATE '{Y}-{M}-05', 'S', 'S', 'N', NULL),
  ({B} + 32, {E}, {Y}, 1, {B}, 1, 32, {B}, DATE '{Y}-{M}-25', NULL, 'N', 'N', 'N', {B} + 1);
INSERT INTO tribdebitoparcela (entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, parcela, situacaodebito, situacaolegal, datalancamento, datavencimento) VALUES
  ({E}, {Y}, 1, {B}, 1, 31, 1, {B}, 0, DATE '{Y}-{M}-05', DATE '{Y}-{M}-15');
INSERT INTO tribdebitoparcelareceita (iddebitoparcelareceita, entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, parcela, receita, valor, valororiginal) VALUES
  ({B} + 31, {E}, {Y}, 1, {B}, 1, 31, 1, 'IPTU', 100.00, 100.00);
INSERT INTO tribdebitoreceita (entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, receita, valorreceita, valorcorrecao, valorjuros, valormulta) VALUES
  ({E}, {Y}, 1, {B}, 1, 32, 'IPTU', 100.00, 6.00, 4.00, 2.00);
INSERT INTO tribparcelamento (id, numerocontrato, anocontrato, dataparcelamento) VALUES ({B} + 1, 1, {Y}, DATE '{Y}-{M}-25');
INSERT INTO tribparcelamentodebitoorigem (idparcelamento, iddebito) VALUES ({B} + 1, {B} + 31);
