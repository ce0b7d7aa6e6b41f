-- Debt of entidade {E} launched on {Y}-{M}-05 with parcel 21 (paid on day 15 with interest) and
-- parcel 22; in the next month parcel 22 is cancelled as a reversal of its launch (day 8) and the
-- payment of parcel 21 is reversed (day 20). Ids are {B}+n.
INSERT INTO tribdebito (iddebito, entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, formacorrecao, datainclusao, datacontabilizacao, constituido, parcelado, reparcelado) VALUES
  ({B} + 21, {E}, {Y}, 1, {B}, 1, 21, {B}, DATE '{Y}-{M}-05', DATE '{Y}-{M}-05', 'S', 'N', 'N');
INSERT INTO tribdebitoparcela (entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, parcela, situacaodebito, situacaolegal, datalancamento, datavencimento) VALUES
  ({E}, {Y}, 1, {B}, 1, 21, 1, {B}, 0, DATE '{Y}-{M}-05', DATE '{Y}-{M}-15'),
  ({E}, {Y}, 1, {B}, 1, 21, 2, {B}, 0, DATE '{Y}-{M}-05', DATE '{Y}-{M}-15');
INSERT INTO tribdebitoparcelareceita (iddebitoparcelareceita, entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, parcela, receita, valor, valororiginal) VALUES
  ({B} + 21, {E}, {Y}, 1, {B}, 1, 21, 1, 'IPTU', 90.00, 90.00),
  ({B} + 22, {E}, {Y}, 1, {B}, 1, 21, 2, 'IPTU', 70.00, 70.00);
INSERT INTO tribpagamento (entidade, exerciciopagamento, pagamento, datapagamento, datalancamento, valorpago) VALUES
  ({E}, {Y}, {B} + 21, DATE '{Y}-{M}-15', DATE '{Y}-{M}-15', 94.00);
INSERT INTO tribpagamentobloqueto (idpagamentobloqueto, entidade, exerciciopagamento, pagamento) VALUES ({B} + 21, {E}, {Y}, {B} + 21);
INSERT INTO tribpagamentodebito (idpagamentobloqueto, iddebitoparcelareceita, valorprincipal, valorjuros, valormulta, valorcorrecao, valorpago, valordevolvido, estorno) VALUES
  ({B} + 21, {B} + 21, 90.00, 4.00, 0, 0, 94.00, 0, 'N');
INSERT INTO tribcancelamentodebito (entidade, exercicio, idcancelamento, datacancelamento, portributo, usuario) VALUES
  ({E}, {Y}, 21, DATE '{Y}-{M}-05' + INTERVAL '1 month' + INTERVAL '3 days', 'N', 'teste');
INSERT INTO tribcancelamentodebitoitem (entidade, exercicio, idcancelamento, iddebitoparcelareceita, valor, valorjuros, valormulta, valorcorrecao, situacaolegal, motivodesconto, estornado) VALUES
  ({E}, {Y}, 21, {B} + 22, 70.00, 0, 0, 0, 0, {B} + 2, 'N');
INSERT INTO tribestornopagamento (entidade, exercicio, estorno, dataestorno, motivoestorno, usuario, entidadepagamento, exerciciopagamento, pagamento, reabilitado) VALUES
  ({E}, {Y}, 21, DATE '{Y}-{M}-05' + INTERVAL '1 month' + INTERVAL '15 days', 'Pagamento em duplicidade', 'teste', {E}, {Y}, {B} + 21, 'N');
INSERT INTO tribestornopagamentoitem (entidade, exercicio, estorno, sequencia, idpagamentobloqueto, iddebitoparcelareceita) VALUES
  ({E}, {Y}, 21, 1, {B} + 21, {B} + 21);
